/*
 * Base class for one panel hosted by a ModulePane: it holds the panel's label, icon, region, tab
 * index and closeable, closed and selected flags. Changes to all of these but the tab index are
 * reported as bound property events through one PropertyChangeSupport. The panel UI is built
 * lazily by the subclass's initUI on the first getComponent call. Every constructor chains to the
 * five-argument one, which checks the region through setRegion, and the two actions work through
 * the same setters, so listeners see their effects.
 */
package com.obrizo.ui.module;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jdesktop.application.Action;
import org.jdesktop.application.Resource;

public abstract class Module implements ModuleConstants {

    public static final String CLOSED_PROPERTY = "closed";
    public static final String CLOSEABLE_PROPERTY = "closeable";
    public static final String REGION_PROPERTY = "region";
    public static final String LABEL_PROPERTY = "label";
    public static final String ICON_PROPERTY = "icon";
    public static final String SELECTED_PROPERTY = "selected";
    private static final long serialVersionUID = 1L;
    /**
     * Fires only when old and new values differ, so setting a property to its current value
     * notifies no one.
     */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Filled by the resource map in ModularApplication.startup; the constructor always assigns
     * label, so the shorter constructors leave it null rather than "Untitled".
     */
    @Resource
    private String label = "Untitled";
    @Resource
    private Icon icon;
    private boolean closeable,  closed,  selected;
    private String id;
    private int region;
    /**
     * Stays -1 until set; changing it fires no event.
     */
    private int tabIndex = -1;
    /**
     * Main UI of this module.
     */
    private JComponent component;

    public Module(String id, int region) {
        this(id, region, null);
    }

    public Module(String id, int region, String label) {
        this(id, region, label, null);
    }

    public Module(String id, int region, String label, Icon icon) {
        this(id, region, label, icon, false);
    }

    public Module(String id, int region, String label, Icon icon, boolean closeable) {
        this.label = label;
        this.id = id;
        this.icon = icon;
        this.closeable = closeable;
        setRegion(region);
    }

    public JComponent getComponent() {
        // Built once and cached; if initUI returns null it is called again on the next request.
        if (component == null) {
            component = initUI();
        }
        return component;
    }

    protected abstract JComponent initUI();

    @Action
    public void makeVisible() {
        setSelected(true);
    }

    @Action(name="Come on...")
    public void toggleOpenClosed() {
        // Does nothing for a module that is not closeable.
        if (isCloseable()) {
            setClosed(!isClosed());
        }
    }

    public void setRegion(int region) throws IllegalArgumentException {
        int oldRegion = this.region;
        // Accepts only values listed in REGIONS: setRegion(4) stores CENTER, while setRegion(7)
        // throws and leaves the region unchanged. When called from a constructor the old value is
        // the default 0.
        for (int i = 0; i < REGIONS.length; ++i) {
            if (region == REGIONS[i]) {
                this.region = REGIONS[i];
                firePropertyChange(REGION_PROPERTY, oldRegion, this.region);
                return;
            }
        }
        throw new IllegalArgumentException("Invalid region");
    }

    public int getRegion() {
        return region;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public String getId() {
        return id;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        Icon oldIcon = this.icon;
        this.icon = icon;
        firePropertyChange(ICON_PROPERTY, oldIcon, icon);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        String oldLabel = this.label;
        this.label = label;
        firePropertyChange(LABEL_PROPERTY, oldLabel, label);
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        boolean oldVal = this.closeable;
        this.closeable = closeable;
        firePropertyChange(CLOSEABLE_PROPERTY, oldVal, this.closeable);
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean isClosed) {
        boolean oldVal = this.closed;
        this.closed = isClosed;
        firePropertyChange(CLOSED_PROPERTY, oldVal, isClosed);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        boolean oldVal = this.selected;
        this.selected = selected;
        firePropertyChange(SELECTED_PROPERTY, oldVal, this.selected);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Lets subclasses fire a prebuilt event through the same listener list.
     */
    protected void firePropertyChange(PropertyChangeEvent e) {
        pcs.firePropertyChange(e);
    }
}
