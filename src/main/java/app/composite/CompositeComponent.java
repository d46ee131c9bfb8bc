/*
 * Fans every Component call out to a list of child components, which the constructor fills with a
 * single DefaultComponent. Lifecycle and forward calls reach each child in list order. describe
 * and dispatch also gather one result from all the children.
 */
package app.composite;

import app.composite.adapter.DefaultComponent;

import java.util.ArrayList;
import java.util.List;

public class CompositeComponent implements Component {

    private List<Component> children;

    public CompositeComponent() {
        // The list is filled only here, so every call currently reaches exactly one child.
        children = new ArrayList<>();
        children.add(new DefaultComponent());
    }

    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < children.size(); i++) {
            builder.append(children.get(i).describe());
            if (i < (children.size() - 1)) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public void destroy() {
        for (Component child : children) {
            child.destroy();
        }
    }

    @Override
    public void pause() {
        for (Component child : children) {
            child.pause();
        }
    }

    @Override
    public void resume() {
        for (Component child : children) {
            child.resume();
        }
    }

    @Override
    public boolean dispatch(Token token) {
        boolean found = false;
        for (Component child : children) {
            if (child.dispatch(token)) {
                found = true;
            }
        }
        return found;
    }

    @Override
    public void forwardStage(Stage stage, int sub0, int sub1) {
        for (Component child : children) {
            child.forwardStage(stage, sub0, sub1);
        }
    }

    @Override
    public void forwardInts(int first, int second, int third) {
        for (Component child : children) {
            child.forwardInts(first, second, third);
        }
    }

    @Override
    public void forwardMixed(int first, float second, int third) {
        for (Component child : children) {
            child.forwardMixed(first, second, third);
        }
    }

    @Override
    public void forwardFloats(float first, float second) {
        for (Component child : children) {
            child.forwardFloats(first, second);
        }
    }
}
