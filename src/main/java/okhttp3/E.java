package okhttp3;

/**
 * j() cancels the held call; there is no other behaviour.
 */
class E extends j.c_2 {

    final F k;

    E(F call) {
        this.k = call;
    }

    @Override
    protected void j() {
        k.cancel();
    }
}
