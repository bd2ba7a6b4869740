package com.obrizo.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Runs test code on the event thread, finds components and acts as the user's mouse.
 */
public class SwingHelper {

    public static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Every component of the given type in the tree below root, root included, in depth-first
     * order.
     */
    public static <T extends Component> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                found.addAll(find(c, type));
            }
        }
        return found;
    }

    /**
     * Launches the application with its local storage below home and returns it once its window
     * shows.
     */
    public static <T extends SingleFrameApplication> T launch(final Class<T> type, File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        final Application before = onEdt(() -> Application.getInstance());
        Application.launch(type, new String[0]);
        waitFor(() -> {
            Application app = Application.getInstance();
            return app != before && type.isInstance(app) && type.cast(app).getMainFrame().isShowing();
        });
        return type.cast(Application.getInstance());
    }

    public static void mouse(final Component c, final int id, final Point p) throws Exception {
        onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                    p.x, p.y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /**
     * Presses the mouse on c at start and drags it to end, given in the coordinates of over; the
     * button stays down. Returns where the mouse is, in the coordinates of c.
     */
    public static Point pressAndDrag(Component c, Point start, Component over, Point end) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, start);
        Point p = SwingUtilities.convertPoint(over, end, c);
        mouse(c, MouseEvent.MOUSE_DRAGGED, p);
        mouse(c, MouseEvent.MOUSE_DRAGGED, p);
        return p;
    }
}
