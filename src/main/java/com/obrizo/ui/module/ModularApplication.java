/*
 * Runs a single-frame application whose content is a ModulePane of subclass-supplied modules, and
 * keeps state between runs in the application's local storage. initialize loads a shared string
 * map from props.session.xml. startup builds the pane, restores each module from its own session
 * file, injects resources and shows the subclass's frame view. shutdown writes the map back and
 * saves every module the pane reports as installed.
 */
package com.obrizo.ui.module;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

public abstract class ModularApplication extends SingleFrameApplication {

    /**
     * Created in startup and read again in shutdown, so shutdown depends on startup having run.
     */
    protected ModulePane modulePane;
    private Map<String, String> props = new HashMap<String, String>();

    @Override
    protected void startup() {
        // Runs before the pane is built, so a look and feel set by an override applies to it.
        setUpLookAndFeel();
        modulePane = new ModulePane();
        List<Module> mods = initModules();
        for (Module m : mods) {
            // Restoring comes before injection, so a resource-map value for a @Resource field such
            // as label or icon can replace the restored one.
            restoreModule(m);
            getContext().getResourceMap().injectFields(m);
        }
        FrameView fv = initFrameView();
        fv.setComponent(modulePane);
        modulePane.setModules(mods);
        show(fv);
    }

    protected void setUpLookAndFeel() {
    }

    @SuppressWarnings("unchecked")
    public void loadProperties() throws IOException {
        Logger.getLogger(ModularApplication.class.getName()).log(Level.INFO, "Loading properties");
        // A null result leaves the map unchanged; otherwise the loaded entries are merged over any
        // existing keys.
        Map<String, String> m = (Map<String, String>) getContext().getLocalStorage().load("props.session.xml");
        if (m != null) {
            props.putAll(m);
        }
    }

    public void saveProperties() throws IOException {
        Logger.getLogger(ModularApplication.class.getName()).log(Level.INFO, "Saving properties");
        getContext().getLocalStorage().save(props, "props.session.xml");
    }

    /**
     * Returns the live map, not a copy, so entries put here are written out at shutdown.
     */
    public Map<String, String> getProperties() {
        return props;
    }

    @Override
    protected void initialize(String[] args) {
        try {
            loadProperties();
        } catch (IOException ex) {
            Logger.getLogger(ModularApplication.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected void shutdown() {
        super.shutdown();
        // A failed property save is logged and does not stop the module saves below.
        try {
            saveProperties();
        } catch (IOException ex) {
            Logger.getLogger(ModularApplication.class.getName()).log(Level.SEVERE, null, ex);
        }
        List<Module> mods = modulePane.getInstalledModules();
        for (Module m : mods) {
            saveModule(m);
        }
    }

    /**
     * This method should return an initialised list of modules for use in the
     * {@link ModulePane}
     *
     * @return an initialised list of {@link Module} classes
     */
    protected abstract List<Module> initModules();

    /**
     * This method should return an initialised {@link FrameView}
     *
     * @return initialised FrameView
     */
    protected abstract FrameView initFrameView();

    /**
     * Restores the given module to the state saved at the last shutdown.
     *
     * @param m a {@link Module} to restore
     */
    @SuppressWarnings("unchecked")
    protected void restoreModule(Module m) {
        Logger.getLogger(ModularApplication.class.getName()).log(Level.INFO, "Restoring Module state: " + m.getId());
        try {
            // Reads the map written by saveModule; a missing file, a missing key (null unboxing)
            // or a region outside REGIONS throws and is logged below. The setters run in order, so
            // a failure part way leaves earlier values applied and later ones untouched.
            Map<String, Object> vals = (Map<String, Object>) getContext().getLocalStorage().load(getFileName(m));

            m.setCloseable((Boolean) vals.get("closeable"));
            m.setClosed((Boolean) vals.get("closed"));
            m.setSelected((Boolean) vals.get("selected"));
            m.setLabel((String) vals.get("label"));
            m.setRegion((Integer) vals.get("region"));
            m.setTabIndex((Integer) vals.get("tabIndex"));
        } catch (Exception ex) {
            Logger.getLogger(ModularApplication.class.getName()).log(Level.WARNING, null, ex);
        }
    }

    /**
     * Saves the state of the given module so it can be restored the next
     * time the application starts.
     *
     * @param m a {@link Module} to save
     */
    protected void saveModule(Module m) {
        Logger.getLogger(ModularApplication.class.getName()).log(Level.INFO, "Saving Module state: " + m.getId());
        // save state here
        Map<String, Object> state = new HashMap<String, Object>();
        state.put("closeable", m.isCloseable());
        state.put("closed", m.isClosed());
        state.put("selected", m.isSelected());
        state.put("label", m.getLabel());
        state.put("region", m.getRegion());
        state.put("tabIndex", m.getTabIndex());
        try {
            getContext().getLocalStorage().save(state, getFileName(m));
        } catch (IOException ex) {
            Logger.getLogger(ModularApplication.class.getName()).log(Level.WARNING, null, ex);
        }
    }

    /**
     * One file per module id: id "editor" gives "editor.session.xml", so two modules with the same
     * id share a file.
     */
    private String getFileName(Module m) {
        return m.getId() + ".session.xml";
    }
}
