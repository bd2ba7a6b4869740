/*
 * Arranges modules into up to five tab stacks (a top and a bottom stack on each of the west and
 * east sides, plus a center stack) nested in JSplitPanes, and lets the user drag a stack's
 * selected tab to another region. Modules arrive through setModules or installModule: open ones go
 * into the stack for their region, and closed ones wait in a list. Listeners on each module's
 * "closed" and "selected" properties move modules between the list and the stacks and keep one
 * module selected per stack. Whenever a stack is created or emptied, layoutComponent rebuilds the
 * whole split-pane tree and carries over divider positions saved in divLocs. The DragManager
 * drives dragging: canDrag records the source stack, dragInProgress picks a target region and a
 * highlight rectangle, and dragComplete moves the module.
 */
package com.obrizo.ui.module;

import com.obrizo.ui.DragManager;
import com.obrizo.ui.Draggable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicBorders;

/**
 * DnD-enabled implementation of a tabbed pane.
 *
 */
public class ModulePane extends JPanel implements Draggable, ModuleConstants {
    private static final long serialVersionUID = 1L;

    /**
     * Region indices double as indices into moduleStacks. When both stacks on a side exist, the V_
     * stack sits on top and the H_ stack below it.
     */
    public static final int V_WEST = 0;

    public static final int H_WEST = 1;

    public static final int V_EAST = 2;

    public static final int H_EAST = 3;

    /**
     * Used as the default west divider position, the default hotspot width, and the default
     * distance of the east divider from the right edge.
     */
    private static final int H_DIV_LOC = 200;

    private static final int V_DIV_LOC = 300;

    /**
     * A slot is null when its region has no stack, and any non-null stack must hold at least one
     * module. addModuleToPanel and removeModuleFromPanel enforce this by nulling empty stacks.
     */
    private ModuleStack[] moduleStacks = new ModuleStack[5]; // tab panels

    /**
     * Slot 0 splits the west pair vertically, 1 puts the west side left of the center, 2 splits
     * the east pair vertically, and 3 is the outermost split with the east side on the right.
     * layoutComponent discards and rebuilds all four every time.
     */
    private JSplitPane[] splitPanes = new JSplitPane[4];

    // divider locations
    private int[] divLocs = new int[]{-1, -1, -1, -1};

    // divider size (in pixels)
    private int dividerSize = 5;

    // reference to Component being dragged
    private ModuleStack dragSrcTabs;

    // drag manager implementation
    private DragManager dragManager;
    /**
     * Replaced by a fresh panel on every layoutComponent, and its bounds define the center drop
     * area.
     */
    private Container centerPanel = new JPanel();
    /**
     * While false, the center stack can neither start a drag nor receive a drop.
     */
    private boolean centerDnDEnabled;

    /**
     * -1 means no drop target. dragInProgress sets it, and dragComplete reads it and resets it.
     */
    private int targetRegion = -1;

    // region size calculation helpers
    private Rectangle westHotspot;
    private Rectangle eastHotspot;
    /**
     * Closed modules have no stack, so this list is the only place that still holds them.
     */
    private List<Module> closedModules;

    /**
     * Single instances are kept so that uninstallModule removes exactly the listener objects that
     * installModule added.
     */
    private CloseListener closeListener = new CloseListener();
    private SelectedListener selectedListener = new SelectedListener();

    public ModulePane() {
        super();
        closedModules = new ArrayList<Module>();
        // UIManager defaults are global, so this affects every split pane created afterwards by
        // the look and feel, not only the ones in this pane.
        UIManager.put("SplitPaneDivider.border", new BasicBorders.MarginBorder());
        setLayout(new BorderLayout());
        add(centerPanel);
        setPreferredSize(null);
    }

    /**
     * Every current module is uninstalled first. The given list is then sorted in place, so the
     * caller sees its order change.
     */
    public void setModules(List<Module> modules) {
        // remove existing before adding new
        List<Module> installed = getInstalledModules();
        for (Module m : installed) {
            uninstallModule(m);
        }
        // Orders by region, then by tab index inside a region, so each stack receives its modules
        // in tab order. For example, (V_EAST, tab 2), (V_WEST, tab 1), (V_EAST, tab 0) sort to
        // V_WEST/1, V_EAST/0, V_EAST/2.
        Comparator<Module> modComp = new Comparator<Module>() {
            public int compare(Module m1, Module m2) {
                Integer i1 = m1.getRegion();
                Integer i2 = m2.getRegion();
                if (i1.intValue() == i2.intValue()) {
                    i1 = m1.getTabIndex();
                    i2 = m2.getTabIndex();
                }
                return i1.compareTo(i2);
            }
        };
        Collections.sort(modules, modComp);
        // open[r] ends up true when at least one module in region r is not closed, and is read by
        // the promotion check below.
        boolean[] open = new boolean[REGIONS.length];
        for (Module m : modules) {
            open[m.getRegion()] |= !m.isClosed();
        }
        // we have a new set
        for (Module m : modules) {
            // A lower region with nothing open above it is promoted here, as layoutComponent
            // would promote its stack, so all of its modules share that one stack.
            if ((m.getRegion() == SOUTH_WEST || m.getRegion() == SOUTH_EAST) && !open[m.getRegion() - 1]) {
                m.setRegion(m.getRegion() - 1);
            }
            installModule(m);
        }
    }

    /**
     * The list holds stacks in region order with each stack's modules in tab order, followed by
     * all closed modules. It is a new list, so changing it does not affect the pane.
     */
    public List<Module> getInstalledModules() {
        List<Module> mods = new ArrayList<Module>();
        for (int i = 0; i < REGIONS.length; i++) {
            mods.addAll(Arrays.asList(getModulesInRegion(i)));
        }
        mods.addAll(closedModules);
        return mods;
    }

    /**
     * Linear search over open and closed modules, which returns the first id match or null.
     */
    public Module getModule(final String moduleId) {
        List<Module> mods = getInstalledModules();
        for (Module m : mods) {
            if (m.getId().equals(moduleId)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Listeners are attached even to closed modules, so reopening one later puts it back into its
     * region's stack through CloseListener.
     */
    public void installModule(Module module) {
        module.addPropertyChangeListener("closed", closeListener);
        module.addPropertyChangeListener("selected", selectedListener);
        if (module.isClosed()) {
            closedModules.add(module);
        } else {
            addModuleToPanel(module);
        }
    }

    /**
     * The purge loop clears any stack left empty, for example a drag source whose last module was
     * just removed by dragComplete, and forces a relayout.
     */
    private void addModuleToPanel(Module module) {
        boolean doLayout = false;
        int region = module.getRegion();
        // IMPORTANT!!
        //  there can never be a stack for a region with 0 modules
        for (int i = 0; i < moduleStacks.length; i++) {
            if (moduleStacks[i] != null) {
                if (moduleStacks[i].getModuleCount() == 0) {
                    doLayout = true;
                    moduleStacks[i] = null;
                }
            }
        }
        if (moduleStacks[region] == null) {
            moduleStacks[region] = createStack();
            moduleStacks[region].setName("tabPanel" + region);
            doLayout = true;
        }
        // The module must be in the stack before setSelected, because SelectedListener finds the
        // stack by looking for the module's component inside it.
        moduleStacks[region].addModule(module);
        module.setSelected(true);
        if (doLayout) {
            layoutComponent();
        }
    }

    /**
     * Listeners come off first, so later property changes on this module no longer reach the pane.
     * Only one of the two removals below has an effect, depending on whether the module was open
     * or closed.
     */
    public void uninstallModule(Module module) {
        module.removePropertyChangeListener("closed", closeListener);
        module.removePropertyChangeListener("selected", selectedListener);
        for (Module m : closedModules) {
            System.out.println(m.getId());
        }
        removeModuleFromPanel(module);
        closedModules.remove(module);
    }

    /**
     * Every stack is checked, not only the one that held the module, and layoutComponent runs once
     * for each stack found empty.
     */
    private void removeModuleFromPanel(Module module) {
        for (int i = 0; i < moduleStacks.length; i++) {
            if (moduleStacks[i] != null) {
                if (moduleStacks[i].containsModule(module)) {
                    moduleStacks[i].removeModule(module);
                }
                if (moduleStacks[i].getModuleCount() == 0) {
                    moduleStacks[i] = null;
                    layoutComponent();
                }
            }
        }
    }

    /**
     * loc must be a valid index into moduleStacks. The returned array is new and holds the stack's
     * modules in tab order, or is empty when the region has no stack.
     */
    public Module[] getModulesInRegion(int loc) {
        if (moduleStacks[loc] == null) {
            return new Module[0];
        }
        Module[] modules = new Module[moduleStacks[loc].getModuleCount()];
        for (int i = 0; i < modules.length; i++) {
            modules[i] = moduleStacks[loc].getModuleAt(i);
        }
        return modules;
    }

    // the drag manager is created lazily
    protected ModuleStack createStack() {
        ModuleStack stack = new ModuleStack();
        if (dragManager == null) {
            dragManager = new DragManager(this);
        }
        stack.addMouseListener(dragManager);
        stack.addMouseMotionListener(dragManager);
        return stack;
    }

    public void layoutComponent() {
        // Divider positions are captured before the old split panes are discarded, so the user's
        // sizes survive the rebuild.
        updateDividerLocations();
        removeAll();
        for (int i = 0; i < splitPanes.length; i++)
            splitPanes[i] = null;
        centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBackground(Color.white);
        if (moduleStacks[CENTER] != null) {
            centerPanel.add(moduleStacks[CENTER]);
        }
        Container mainPanel = centerPanel;
        if (moduleStacks[V_WEST] != null || moduleStacks[H_WEST] != null) {
            // The west content goes left of the center. A resize weight of .2 gives the left side
            // 20% of any extra width when the pane grows.
            splitPanes[1] = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPanes[1].setName("splitPane1");
            splitPanes[1].setResizeWeight(.2);
            splitPanes[1].setContinuousLayout(true);
            if (moduleStacks[V_WEST] != null && moduleStacks[H_WEST] != null) {
                splitPanes[0] = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
                splitPanes[0].setName("splitPane0");
                splitPanes[0].setResizeWeight(.5);
                splitPanes[0].setTopComponent(moduleStacks[V_WEST]);
                splitPanes[0].setBottomComponent(moduleStacks[H_WEST]);
                splitPanes[1].setLeftComponent(splitPanes[0]);
                splitPanes[0].setContinuousLayout(true);
            }
            else if (moduleStacks[V_WEST] != null) {
                splitPanes[1].setLeftComponent(moduleStacks[V_WEST]);
            }
            else {
                // Only the bottom west stack exists, so it moves into the V_WEST slot. The region
                // loop at the end then relabels its modules as V_WEST.
                moduleStacks[V_WEST] = moduleStacks[H_WEST];
                moduleStacks[H_WEST] = null;
                splitPanes[1].setLeftComponent(moduleStacks[V_WEST]);
            }
            splitPanes[1].setRightComponent(centerPanel);
            // Uses the saved position if there is one, otherwise 200 pixels from the left.
            if (divLocs[1] != -1) {
                splitPanes[1].setDividerLocation(divLocs[1]);
            }
            else {
                splitPanes[1].setDividerLocation(H_DIV_LOC);
            }
            mainPanel = splitPanes[1];
        }
        if (moduleStacks[V_EAST] != null || moduleStacks[H_EAST] != null) {
            // This outermost split holds the west and center (or the center alone) on the left and
            // the east content on the right. A weight of .8 gives the left side most of any extra
            // width.
            splitPanes[3] = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPanes[3].setName("splitPane3");
            splitPanes[3].setResizeWeight(.8);
            splitPanes[3].setContinuousLayout(true);
            if (moduleStacks[V_EAST] != null && moduleStacks[H_EAST] != null) {
                splitPanes[2] = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
                splitPanes[2].setName("splitPane2");
                splitPanes[2].setResizeWeight(.5);
                splitPanes[2].setTopComponent(moduleStacks[V_EAST]);
                splitPanes[2].setBottomComponent(moduleStacks[H_EAST]);
                splitPanes[3].setRightComponent(splitPanes[2]);
                splitPanes[2].setContinuousLayout(true);
            }
            else if (moduleStacks[V_EAST] != null) {
                splitPanes[3].setRightComponent(moduleStacks[V_EAST]);
            }
            else {
                // The same promotion as on the west side: a lone bottom east stack becomes the
                // V_EAST stack.
                moduleStacks[V_EAST] = moduleStacks[H_EAST];
                moduleStacks[H_EAST] = null;
                splitPanes[3].setRightComponent(moduleStacks[V_EAST]);
            }
            if (splitPanes[1] != null) {
                splitPanes[3].setLeftComponent(splitPanes[1]);
            }
            else {
                splitPanes[3].setLeftComponent(centerPanel);
            }
            if (divLocs[3] != -1) {
                splitPanes[3].setDividerLocation(divLocs[3]);
            }
            else {
                // With no saved position, the divider sits 200 pixels from the right edge; for a
                // width of 1000 it goes at 800. A width of 200 or less, such as before the pane is
                // shown, falls back to the fixed value.
                if (getWidth() > H_DIV_LOC) {
                    splitPanes[3].setDividerLocation(getWidth() - H_DIV_LOC);
                }
                else {
                    splitPanes[3].setDividerLocation(600);
                }
            }
            mainPanel = splitPanes[3];
        }

        // sizeDividers runs after validate and re-applies the saved positions to the newly built
        // tree.
        add(mainPanel, BorderLayout.CENTER);
        validate();
        sizeDividers();

        // now set locations on modules
        for (int region = 0; region < REGIONS.length; region++) {
            ModuleStack ms = moduleStacks[region];
            if (ms != null) {
                Collection<Module> mods = ms.getModules();
                for (Module m : mods) {
                    m.setRegion(region);
                }
            }
        }
    }

    /**
     * Split panes that are currently null keep their old entry, so a side that disappears and
     * later returns gets back its previous divider position.
     */
    private void updateDividerLocations() {
        for (int i = 0; i < splitPanes.length; i++) {
            if (splitPanes[i] != null) {
                divLocs[i] = splitPanes[i].getDividerLocation();
            }
        }
    }

    /**
     * Besides restoring saved positions, every existing split pane gets the configured divider
     * size, an empty border and one-touch expand buttons.
     */
    public void sizeDividers() {
        for (int i = 0; i < splitPanes.length; i++) {
            if (splitPanes[i] != null) {
                // -1 means no location is saved yet, so the default set in layoutComponent stays.
                if (divLocs[i] != -1) {
                    splitPanes[i].setDividerLocation(divLocs[i]);
                }
                splitPanes[i].setDividerSize(dividerSize);
                splitPanes[i].setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                splitPanes[i].setOneTouchExpandable(true);
            }
        }
    }

    /**
     * div follows splitPanes indexing (0 to 3). When that split pane does not exist, the stored
     * value is returned, which is -1 if none was ever recorded.
     */
    public int getDividerLocation(int div) {
        if (splitPanes[div] != null) {
            return splitPanes[div].getDividerLocation();
        }
        else {
            return divLocs[div];
        }
    }

    public void setDividerLocation(int div, int loc) {
        // Stored even when the split pane does not exist yet, and applied on the next
        // layoutComponent. The other dividers keep where the user left them.
        updateDividerLocations();
        divLocs[div] = loc;
        sizeDividers();
    }

    /*------------------------------- Implementation of Draggable interface
    --------------------------------*/
    public JComponent getDragArea() {
        // Hotspots and target rectangles are computed in this pane's coordinates.
        return this;
    }

    // c is the component to be dragged
    public boolean canDrag(Point p, Component c) {
        // check if we are over a tabbed pane
        while (c != null && !(c instanceof ModuleStack)) {
            // Walks up from the pressed component to the ModuleStack that encloses it, if any.
            c = c.getParent();
        }
        if (c != null) {
            ModuleStack tabs = (ModuleStack) c;
            if (tabs == moduleStacks[CENTER] && !centerDnDEnabled) {
                return false;
            }
            // Only the active stack can start a drag. It is remembered as dragSrcTabs so that
            // dragComplete knows where to take the module from.
            if (tabs.isActive()) {
                dragSrcTabs = tabs;
                return true;
            }
        }
        return false;
    }

    // called when a drag is in progress
    public Rectangle dragInProgress(Point point, Component c) {
        // The target is reset on every move, and the hotspots are recomputed because dividers and
        // stack widths may have changed since the last call.
        targetRegion = -1;
        Rectangle rect = null;
        westHotspot = computeWestHotspot(this);
        eastHotspot = computeEastHotspot(this);
        // check if mouse is over an existing tab panel
        Component trg = SwingUtilities.getDeepestComponentAt(this, point.x, point.y);
        ModuleStack parentPane = getParentPane(trg);
        // Over empty space, the center stack, or the drag source itself, the hotspots decide the
        // drop, and computeTargetForHotspot only offers slots that are still free.
        if (parentPane == null || parentPane == moduleStacks[CENTER] || parentPane == dragSrcTabs) {
            if (westHotspot.contains(point)) {
                targetRegion = computeTargetForHotspot(westHotspot, point);
                if (targetRegion == V_WEST) {
                    rect = westHotspot;
                }
                else if (targetRegion == H_WEST) {
                    // The lower half of the hotspot: for a height of 600 this rectangle starts at
                    // y 300 and is 300 tall.
                    rect = new Rectangle(westHotspot.x, westHotspot.height / 2,
                            westHotspot.width, westHotspot.height / 2);
                }
            }
            else if (eastHotspot.contains(point)) {
                targetRegion = computeTargetForHotspot(eastHotspot, point);
                if (targetRegion == V_EAST) {
                    rect = eastHotspot;
                }
                else if (targetRegion == H_EAST) {
                    rect = new Rectangle(eastHotspot.x, eastHotspot.height / 2,
                            eastHotspot.width, eastHotspot.height / 2);
                }
            }
            else if ((parentPane == null || parentPane == moduleStacks[CENTER])
                    && dragSrcTabs != parentPane && centerDnDEnabled) {
                // will set target to center region in all cases except when
                // dragging from center
                Rectangle r = centerPanel.getBounds();
                // Outside any stack and outside the center panel there is no target, and null
                // means nothing is highlighted.
                if (parentPane == null && !r.contains(point))
                    return null;
                targetRegion = CENTER;
                rect = r;
            }
        }
        else {
            // over existing tab panel
            if (isSplit(parentPane)) {
                // the region is already split, target the panel itself
                targetRegion = getRegion(parentPane);
                // Stack bounds are relative to its parent, so the x position is converted into
                // this pane's coordinates.
                rect = parentPane.getBounds();
                Point converted = SwingUtilities.convertPoint(parentPane, new Point
                        (rect.x, rect.y), this);
                rect.x = converted.x;
            }
            else if (westHotspot.contains(point)) {
                // Over another stack that is alone on its side, the upper half of the side targets
                // the top slot and the lower half targets the bottom slot. For a height of 600, y
                // 250 gives V_WEST.
                if (point.y < westHotspot.height / 2) {
                    targetRegion = V_WEST;
                    rect = westHotspot;
                }
                else {
                    targetRegion = H_WEST;
                    rect = new Rectangle(westHotspot.x, westHotspot.height / 2,
                            westHotspot.width, westHotspot.height / 2);
                }
            }
            else if (eastHotspot.contains(point)) {
                if (point.y < eastHotspot.height / 2) {
                    targetRegion = V_EAST;
                    rect = eastHotspot;
                }
                else {
                    targetRegion = H_EAST;
                    rect = new Rectangle(eastHotspot.x, eastHotspot.height / 2,
                            eastHotspot.width, eastHotspot.height / 2);
                }
            }
        }
        return rect;
    }

    public void dragComplete(Point point, Component c) {
        // based on where we were when mouse released
        // set the module location, remove the tab
        // from the src tab panel, relayout the component and
        // select the moved module
        if (dragSrcTabs != null && targetRegion != -1) {
            // The source stack's selected module is the one that moves. Removing it may leave the
            // source empty, and addModuleToPanel then nulls that stack and relays out.
            int srcIndex = dragSrcTabs.getSelectedIndex();
            Module module = dragSrcTabs.getModuleAt(srcIndex);
            dragSrcTabs.removeModule(srcIndex);
            module.setRegion(targetRegion);
            addModuleToPanel(module);
            // Looks up the stack that now holds the moved component and makes the module its
            // visible tab.
            ModuleStack tp = getParentPane(module.getComponent());
            tp.setSelectedModule(module);
        }
        targetRegion = -1;
    }

    /**
     * Returns the first stack, in index order, that contains c; it returns null for a null c or
     * when no stack contains it.
     */
    private ModuleStack getParentPane(Component c) {
        if (c != null) {
            for (int i = 0; i < moduleStacks.length; i++) {
                if (moduleStacks[i] != null) {
                    if (SwingUtilities.isDescendingFrom(c, moduleStacks[i])) {
                        return moduleStacks[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches by identity and returns -1 for null or for a stack that is not installed.
     */
    private int getRegion(ModuleStack tabs) {
        if (tabs != null) {
            for (int i = 0; i < moduleStacks.length; i++) {
                if (tabs == moduleStacks[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * With no west split yet, the whole strip targets V_WEST. With a west side that is not split
     * vertically, only the lower half targets H_WEST. Otherwise the result is -1. For example,
     * with splitPanes[1] present, splitPanes[0] null, a height of 600 and y 400, the result is
     * H_WEST.
     */
    private int computeTargetForHotspot(Rectangle r, Point point) {
        if (r == westHotspot) {
            if (splitPanes[1] == null) {
                return V_WEST;
            }
            else if (splitPanes[0] == null) {
                if (point.y > r.height / 2)
                    return H_WEST;
            }
        }
        else if (r == eastHotspot) {
            if (splitPanes[3] == null) {
                return V_EAST;
            }
            else if (splitPanes[2] == null) {
                if (point.y > r.height / 2)
                    return H_EAST;
            }
        }
        return -1;
    }

    /**
     * A side stack counts as split when the other stack on its side also exists. The center and
     * unknown stacks are never split.
     */
    private boolean isSplit(ModuleStack stack) {
        int loc = getRegion(stack);
        if (loc == V_EAST) {
            return moduleStacks[H_EAST] != null;
        }
        else if (loc == V_WEST) {
            return moduleStacks[H_WEST] != null;
        }
        else if (loc == H_EAST) {
            return moduleStacks[V_EAST] != null;
        }
        else if (loc == H_WEST) {
            return moduleStacks[V_WEST] != null;
        }
        return false;
    }

    /**
     * A full-height strip at the left edge whose width follows the current west divider, or is 200
     * when there is no west side.
     */
    private Rectangle computeWestHotspot(Container c) {
        int width = H_DIV_LOC;
        if (splitPanes[1] != null) {
            width = splitPanes[1].getDividerLocation();
        }
        return new Rectangle(0, 0, width, c.getHeight());
    }

    /**
     * A full-height strip at the right edge, as wide as the V_EAST stack or 200. For a pane 1000
     * wide with no east stack it spans x 800 to 1000.
     */
    private Rectangle computeEastHotspot(Container c) {
        int width = H_DIV_LOC;
        if (moduleStacks[V_EAST] != null) {
            width = moduleStacks[V_EAST].getWidth();
        }
        return new Rectangle(c.getWidth() - width, 0, width, c.getHeight());
    }

    /**
     * On close, the module joins the closed list, leaves its stack (possibly triggering a
     * relayout) and is deselected. On reopen, it is placed back into the stack for its current
     * region and selected there before leaving the list.
     */
    private class CloseListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // module closed or opened, remove, or add appropriately
            if (evt.getPropertyName().equals("closed")) {
                Module module = (Module) evt.getSource();
                if (module.isClosed()) {
                    closedModules.add(module);
                    removeModuleFromPanel(module);
                    module.setSelected(false);
                }
                else {
                    addModuleToPanel(module);
                    closedModules.remove(module);
                }
            }
        }
    }

    private class SelectedListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("selected")) {
                // Comparing string forms accepts a new value that is either Boolean.TRUE or the
                // string "true"; deselection events are ignored.
                if (evt.getNewValue().toString().equals(Boolean.TRUE.toString())) {
                    Module module = (Module) evt.getSource();
                    ModuleStack tabs = getParentPane(module.getComponent());
                    // unselect any other modules in this tab stack
                    Collection<Module> mods = tabs.getModules();
                    for (Module m : mods) {
                        if (m != module) {
                            m.setSelected(false);
                        }
                    }
                    tabs.setSelectedModule(module);
                    ModuleStack.setActive(tabs);
                }
            }
        }
    }
}
