/*
 * Contract for parts that can be described, destroyed, paused, resumed, handed a Token, and fed
 * stage changes or int and float values. Each Stage constant is paired with an int code.
 */
package app.composite;

public interface Component {

    public enum Stage {
        LAUNCH_BEGIN(0),

        LAUNCH_END(1),

        SCENE_CHANGE_BEGIN(2),

        SCENE_CHANGE_END(3),

        IN_SCENE(4),

        INVALID(5000),
        ;

        private int code;

        Stage(int code) {
            this.code = code;
        }
    }

    interface Token {
    }

    String describe();

    void destroy();

    void pause();

    void resume();

    boolean dispatch(Token token);

    void forwardStage(Stage stage, int sub0, int sub1);

    void forwardInts(int first, int second, int third);

    void forwardMixed(int first, float second, int third);

    void forwardFloats(float first, float second);
}
