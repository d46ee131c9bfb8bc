/*
 * Pins how CompositeComponent spreads calls over its children. A fresh composite describes only
 * its default component and declines a dispatch. With two recording children added, each call
 * reaches every child in insertion order, and the descriptions are joined by commas. The children
 * are added by reflection into the private children list.
 */
package app.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CompositeComponentTest {

    @Test
    public void startsWithTheDefaultComponent() {
        CompositeComponent composite = new CompositeComponent();
        assertEquals("DefaultComponent", composite.describe());
        // Any Token serves here; the Recorders never look inside it.
        assertFalse(composite.dispatch(new Component.Token() { }));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fansEachCallOutToEveryChild() throws Exception {
        CompositeComponent composite = new CompositeComponent();
        Field field = CompositeComponent.class.getDeclaredField("children");
        // The field is private, so access must be opened before reading it.
        field.setAccessible(true);
        // The test relies on this being the composite's live list, so the adds below reach the
        // composite.
        List<Component> children = (List<Component>) field.get(composite);
        List<String> calls = new ArrayList<>();
        children.add(new Recorder("a", true, calls));
        children.add(new Recorder("b", false, calls));

        assertEquals("DefaultComponent,a,b", composite.describe());
        // Returns true because a accepts. b is still dispatched, as the expected log shows, so
        // dispatch does not stop at the first acceptance.
        assertTrue(composite.dispatch(new Component.Token() { }));
        composite.forwardInts(1, 2, 3);
        composite.forwardMixed(1, 0.5f, 3);
        composite.forwardFloats(0.5f, 1.5f);
        composite.forwardStage(Component.Stage.IN_SCENE, 4, 5);
        composite.pause();
        composite.resume();
        composite.destroy();
        // List equality checks order, so this pins both the call order and a-before-b for every
        // call. The floats print as 0.5 and 1.5.
        assertEquals(List.of("a dispatch", "b dispatch", "a ints 1,2,3", "b ints 1,2,3",
                "a mixed 1,0.5,3", "b mixed 1,0.5,3", "a floats 0.5,1.5", "b floats 0.5,1.5",
                "a stage IN_SCENE 4,5", "b stage IN_SCENE 4,5", "a pause", "b pause",
                "a resume", "b resume", "a destroy", "b destroy"), calls);
    }

    /**
     * Test child that logs each call, with its name, into a shared list and answers dispatch with
     * a fixed value.
     */
    private static final class Recorder implements Component {
        private final String name;
        private final boolean accepts;
        private final List<String> calls;

        Recorder(String name, boolean accepts, List<String> calls) {
            this.name = name;
            this.accepts = accepts;
            this.calls = calls;
        }

        public String describe() {
            return name;
        }

        public void destroy() {
            calls.add(name + " destroy");
        }

        public void pause() {
            calls.add(name + " pause");
        }

        public void resume() {
            calls.add(name + " resume");
        }

        public boolean dispatch(Token token) {
            calls.add(name + " dispatch");
            return accepts;
        }

        public void forwardStage(Stage stage, int sub0, int sub1) {
            calls.add(name + " stage " + stage + " " + sub0 + "," + sub1);
        }

        public void forwardInts(int first, int second, int third) {
            calls.add(name + " ints " + first + "," + second + "," + third);
        }

        public void forwardMixed(int first, float second, int third) {
            calls.add(name + " mixed " + first + "," + second + "," + third);
        }

        public void forwardFloats(float first, float second) {
            calls.add(name + " floats " + first + "," + second);
        }
    }
}
