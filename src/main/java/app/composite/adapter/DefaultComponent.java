/*
 * A component whose calls do nothing: describe returns a fixed name, dispatch turns down every
 * token, and the lifecycle and forward methods are empty. Its only state is the wrapper it builds
 * around itself.
 */
package app.composite.adapter;

import app.composite.Component;

/**
 * The child every CompositeComponent starts with: it names itself and owns the ComponentWrapper
 * that listens to the vendor client on its behalf. No client call is made from here, so the
 * lifecycle and forward calls have nothing to reach and no token is accepted.
 */
public class DefaultComponent implements Component {

    /**
     * Built when the component is constructed, with this component as its owner, so every
     * DefaultComponent has its own wrapper. The field is package-private, so code in this package
     * can reach it.
     */
    final ComponentWrapper wrapper = new ComponentWrapper(this);

    @Override
    public String describe() {
        return "DefaultComponent";
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean dispatch(Token token) {
        // Every token is reported as not handled.
        return false;
    }

    @Override
    public void forwardStage(Stage stage, int sub0, int sub1) {
    }

    @Override
    public void forwardInts(int first, int second, int third) {
    }

    @Override
    public void forwardMixed(int first, float second, int third) {
    }

    @Override
    public void forwardFloats(float first, float second) {
    }
}
