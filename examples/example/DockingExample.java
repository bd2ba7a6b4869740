/*
 * Builds a demo window of five text-area modules spread over four regions, with editor and preview
 * both in the center, and adds a Modules menu with one item per module. initModules fills the
 * modules list and initFrameView reads it, so the menu lists the modules only if initModules runs
 * first.
 */
package example;

import com.obrizo.ui.module.ModularApplication;
import com.obrizo.ui.module.Module;
import com.obrizo.ui.module.ModuleConstants;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.application.FrameView;

/**
 * A short example of the module framework: small modules in several regions, and a menu that
 * closes and reopens them through each module's toggleOpenClosed action.
 */
public class DockingExample extends ModularApplication implements ModuleConstants {

    /**
     * Filled by initModules and read by initFrameView, which builds one menu item per entry;
     * nothing clears it, so each further initModules call on the same instance appends all five
     * modules again.
     */
    private List<Module> modules = new ArrayList<Module>();

    static class NoteModule extends Module {
        NoteModule(String id, int region, String label, boolean closeable) {
            super(id, region, label, null, closeable);
        }

        /**
         * Each module's UI is a scrolling text area whose starting text is the module's label, so
         * the editor opens showing "Editor".
         */
        protected JComponent initUI() {
            return new JScrollPane(new JTextArea(getLabel()));
        }
    }

    /**
     * The last argument sets closeability: files and editor pass false, the other three true.
     * Editor and preview both ask for CENTER, and the tests expect them to share one tabbed stack
     * in this order.
     */
    protected List<Module> initModules() {
        modules.add(new NoteModule("files", NORTH_WEST, "Files", false));
        modules.add(new NoteModule("outline", SOUTH_WEST, "Outline", true));
        modules.add(new NoteModule("notes", NORTH_EAST, "Notes", true));
        modules.add(new NoteModule("editor", CENTER, "Editor", false));
        modules.add(new NoteModule("preview", CENTER, "Preview", true));
        return modules;
    }

    protected FrameView initFrameView() {
        FrameView view = new FrameView(this);
        modulePane.setPreferredSize(new Dimension(800, 500));
        JMenu menu = new JMenu("Modules");
        for (Module m : modules) {
            // Module names its toggleOpenClosed action "Come on...".
            JMenuItem item = new JMenuItem(getContext().getActionMap(Module.class, m).get("Come on..."));
            // The item takes its behaviour from the module's action, but setText replaces the
            // action's name with the label, so the menu reads Files, Outline, Notes, Editor,
            // Preview.
            item.setText(m.getLabel());
            menu.add(item);
        }
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        view.setMenuBar(bar);
        return view;
    }

    public static void main(String[] args) {
        launch(DockingExample.class, args);
    }
}
