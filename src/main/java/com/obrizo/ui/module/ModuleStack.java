/*
 * Shows a group of Module components under a coloured title bar. A single module's component sits
 * directly in the panel, and two or more go into a draggable tab pane at the bottom. The title bar
 * shows the selected module's icon and label, plus a close button when that module is closeable. A
 * static focus listener is attached to each module's component tree, the tab pane and the title
 * label, and it marks the stack holding focus as the one active stack. Property and tab listeners
 * keep the title, tab texts and each module's stored tab index in step.
 */
package com.obrizo.ui.module;

import com.obrizo.ui.DraggableTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ModuleStack extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel titleBar;
	private JPanel buttonPanel;
	private JTabbedPane tabs;
	private JLabel titleLabel;
	private JButton closeButton;
	/**
	 * Shared by every stack because it is static; it finds the right stack by walking up from the
	 * focused component.
	 */
	private static FocusListener focusHandler = new FocusHandler();
	private MouseListener mouseHandler = new MouseHandler();
	private PropertyListener propListener = new PropertyListener();
	/**
	 * The single stack painted as active across all instances; it is null until the first
	 * setActive call.
	 */
	private static ModuleStack activeTabPanel;
	private static Color inactiveFG = Color.WHITE;
	private static Color activeFG = Color.WHITE; 
	private static Color activeBG = new Color(35, 100, 195);
	private static Color inactiveBG = Color.GRAY;
	
	private static Border rollOverBorder;
	private static Border pressedBorder;
	static {
		// Any exception from a missing or non-colour defaults entry ends the reads early and is
		// swallowed, so the remaining colours keep their field initializers.
		try {
			activeBG = (Color) UIManager.getDefaults().get(
					"TextArea.selectionBackground");
			activeBG = activeBG.darker();
			activeFG = (Color) UIManager.getDefaults().get(
					"TextArea.selectionForeground");
			inactiveBG = ((Color) UIManager.getDefaults().get("Panel.background")).darker();
			inactiveFG = (Color) UIManager.getDefaults().get("Panel.foreground");
		} catch (Exception ex) {
		}
		rollOverBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		pressedBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
	}
	private ChangeListener tabHandler = new TabHandler();
	/**
	 * Keyed by module id, so iteration follows HashMap order, not tab order; index lookups go
	 * through the tab pane instead.
	 */
	private Map<String, Module> modules = new HashMap<String, Module>();
	
	public ModuleStack() {
		// After a tab is dragged to a new place, each module's stored tab index is refreshed to
		// match.
		tabs = new DraggableTabbedPane(JTabbedPane.BOTTOM) {
			public void dragComplete(Point point, Component component) {
				super.dragComplete(point, component);
				updateModuleIndexes();
			}
		};
		tabs.addFocusListener(focusHandler);
		tabs.addChangeListener(tabHandler);
		ImageIcon closeIco = new ImageIcon(Thread.currentThread()
				.getContextClassLoader().getResource(
						"com/obrizo/ui/module/tab_close.gif"));
		closeButton = createButton(closeIco);
		// The close button is added here only while the selected module is closeable.
		buttonPanel = new JPanel(new GridLayout(1, 1, 2, 2));
		buttonPanel.setOpaque(false);
		titleLabel = new JLabel("");
		titleLabel.setForeground(inactiveFG);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
		titleLabel.addMouseListener(mouseHandler);
		titleLabel.addFocusListener(focusHandler);
		titleBar = new GradientPanel(new BorderLayout());
		titleBar.setPreferredSize(new Dimension(5, 24));
		titleBar.add(titleLabel, BorderLayout.CENTER);
		titleBar.add(buttonPanel, BorderLayout.EAST);
		titleBar.setBackground(inactiveBG);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		add(titleBar, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
	/**
	 * The tab pane is named after the stack, so a stack named "left" gets a tab pane named
	 * "left.tabbedPane".
	 */
	public void setName(String name){
		super.setName(name);
		tabs.setName(name+".tabbedPane");
	}
	/**
	 * Mouse listeners given to the stack go to the title label, so they hear clicks on the title
	 * bar but not on module content.
	 */
	public void addMouseListener(MouseListener listener) {
		titleLabel.addMouseListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		titleLabel.removeMouseListener(listener);
	}

	public void addMouseMotionListener(MouseMotionListener listener) {
		titleLabel.addMouseMotionListener(listener);
	}

	public void removeMouseMotionListener(MouseMotionListener listener) {
		titleLabel.removeMouseMotionListener(listener);
	}
	

	
	

	/**
	 * The previous active stack is recoloured inactive before the new one is coloured; panel must
	 * not be null, since its fields are used directly.
	 */
	public static void setActive(ModuleStack panel) {
		if (activeTabPanel != null) {
			activeTabPanel.titleBar.setBackground(inactiveBG);
			activeTabPanel.titleLabel.setForeground(inactiveFG);
		}
		activeTabPanel = panel;
		activeTabPanel.titleBar.setBackground(activeBG);
		activeTabPanel.titleLabel.setForeground(activeFG);
	}

	public boolean isActive() {
		return activeTabPanel == this;
	}

	/**
	 * The tab change listener is detached while components move so that adding tabs does not run
	 * updateView partway through. Example: when the second module arrives, the first module's
	 * component is taken out of the panel, the tab pane goes in, and the tabs become first module
	 * then new module.
	 */
	public void addModule(Module m) {
		Component c = m.getComponent();
		modules.put(m.getId(), m);
		attachFocusListener(c);
		m.addPropertyChangeListener("closeable", propListener);
		m.addPropertyChangeListener("label", propListener);
		m.addPropertyChangeListener("icon", propListener);
		tabs.removeChangeListener(tabHandler);

		// One module: its component replaces the tab pane, so it is shown without a tab.
		if (modules.size() == 1) {
			remove(tabs);
			add(c);
			revalidate();
			updateView();
		} else {
			if (modules.size() == 2) {
				// transition from 1 to more components
				Set<String> keys = modules.keySet();
				Module firstMod = null;
				for (String k : keys) {
					if (!k.equals(m.getId())) {
						Module t = modules.get(k);
						remove(t.getComponent());
						firstMod = t;
						break;
					}
				}
				if (firstMod == null)
					return;
				add(tabs);
				revalidate();
				tabs.addTab(firstMod.getLabel(), firstMod.getIcon(), firstMod
						.getComponent());
			}
			tabs.addTab(m.getLabel(), m.getIcon(), c);
		}
		updateModuleIndexes();
		tabs.addChangeListener(tabHandler);
	}

	/**
	 * Ids that are not held are ignored. Going from 2 to 1 module moves the survivor out of the
	 * tab pane and into the panel directly. Going to 0 puts the empty tab pane back. A removed
	 * module's tab index is set to -1.
	 */
	public void removeModule(Module m) {
		if (!modules.containsKey(m.getId()))
			return;
		unattachFocusListener(m.getComponent());
		m.removePropertyChangeListener("closeable", propListener);
		m.removePropertyChangeListener("label", propListener);
		m.removePropertyChangeListener("icon", propListener);
		modules.remove(m.getId());
		if (modules.size() == 0) {
			remove(m.getComponent());
			add(tabs);
			revalidate();
		} else if (modules.size() == 1) {
			// Two modules must have meant exactly two tabs before this removal.
			if (tabs.getTabCount() != 2)
				throw new IllegalStateException(
						"mismatch of module/tab sizes");
			tabs.remove(m.getComponent());
			// After the removed tab is gone, index 0 holds the only remaining component.
			Component c = tabs.getComponentAt(0);
			tabs.remove(c);
			remove (tabs);
			add(c);
			revalidate();
		} else {
			tabs.remove(m.getComponent());
		}
		m.setTabIndex(-1);
		updateModuleIndexes();
	}
	public void removeModule(int index){
		removeModule(getModuleAt(index));
	}
	public int getModuleCount() {
		return modules.size();
	}
	/**
	 * With one module there are no tabs, so index 0 is reported.
	 */
	public int getSelectedIndex() {
		if (modules.size() == 1)
			return 0;
		return tabs.getSelectedIndex();
	}
	/**
	 * The selected tab's component is matched back to its module with equals. Null results when
	 * nothing matches, for example with no modules and an empty tab pane.
	 */
	public Module getSelectedModule() {
		if (modules.size() == 1)
			return modules.values().iterator().next();
		Set<Map.Entry<String, Module>> entries = modules.entrySet();
		Component c = tabs.getSelectedComponent();
		for (Map.Entry<String, Module> e : entries) {
			if (e.getValue().getComponent().equals(c))
				return e.getValue();
		}
		return null;
	}
	/**
	 * With one module there is nothing to select. A component not in the tab pane makes
	 * JTabbedPane throw, and that exception is printed and ignored.
	 */
	public void setSelectedModule(Module module){
		if (modules.size() > 1)
			try{
				tabs.setSelectedComponent(module.getComponent());
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	/**
	 * Ignored unless there are at least two modules, because only then are there tabs.
	 */
	public void setSelectedIndex(int index) {
		if (modules.size() > 1)
			tabs.setSelectedIndex(index);
	}
	
	/**
	 * Returns the map's live values view, so later adds and removes show through.
	 */
	public Collection<Module> getModules() {
		return modules.values();
	}
	/**
	 * The index is resolved through the tab pane and then mapped back to a module by scanning.
	 * With one module, any index returns that module.
	 */
	public Module getModuleAt(int index) {
		if (modules.size() == 1)
			return modules.values().iterator().next();
		Set<Map.Entry<String, Module>> entries = modules.entrySet();
		Component c = tabs.getComponentAt(index);
		Module m = null;
		for (Map.Entry<String, Module> e : entries) {
			if (e.getValue().getComponent().equals(c)) {
				m = e.getValue();
				break;
			}
		}
		if (m == null)
			throw new IndexOutOfBoundsException("No such module: index = "
					+ index + ", module count = " + modules.size());
		return m;
	}

	/**
	 * Check to see if this contains a module that matches the given Module
	 * object.
	 * 
	 * @param module
	 */
	public boolean containsModule(Module module) {
		return modules.containsKey(module.getId());
	}

	
	private static class FocusHandler implements FocusListener {
		/**
		 * Climbs the parent chain from the component that gained focus. The first ModuleStack
		 * found becomes active.
		 */
		public void focusGained(FocusEvent e) {
			Component c = e.getComponent();
			while(c != null) {
				if(c instanceof ModuleStack) {
					ModuleStack.setActive((ModuleStack)c);
					return;
				}
				
				c = c.getParent();
			}
			
			if(c != null) {
				c.removeFocusListener(this);
			}
			
		}

		public void focusLost(FocusEvent e) {
		}
	}

	/**
	 * Recurses over the component tree as it is now, so children added to a module later do not
	 * get the focus listener.
	 */
	private void attachFocusListener(Component c) {
		c.addFocusListener(focusHandler);
		if (c instanceof Container) {
			Component children[] = ((Container) c).getComponents();
			for (int i = 0; i < children.length; ++i) {
				attachFocusListener(children[i]);
			}
		}
	}

	private void unattachFocusListener(Component c) {
		c.removeFocusListener(focusHandler);
		if (c instanceof Container) {
			Component children[] = ((Container) c).getComponents();
			for (int i = 0; i < children.length; ++i) {
				unattachFocusListener(children[i]);
			}
		}
	}
	
	private class MouseHandler extends MouseAdapter {
		/**
		 * Pressing the title gives it focus, and the shared focus listener then makes this stack
		 * active.
		 */
		public void mousePressed(MouseEvent e) {
			titleLabel.requestFocusInWindow();
		}
	}
	
	/**
	 * Shows the selected module's icon and label, toggles the close button, and marks that module
	 * selected.
	 */
	private void updateView() {
		// update title and mark the module selected
		Module p = getSelectedModule();
		if (p != null) {
			titleLabel.setIcon(p.getIcon());
			titleLabel.setText(p.getLabel());
			setCloseEnabled(p.isCloseable());
			p.setSelected(true);
		}
	}
	/**
	 * Stores each module's position in the tab pane as its tab index. A single module gets 0.
	 */
	private void updateModuleIndexes() {
		int c = getModuleCount();
		for (int i = 0; i < c; i++) {
			getModuleAt(i).setTabIndex(i);
		}
	}

	private class TabHandler implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			
			// Detached while updating so that any tab changes made during updateView do not
			// re-enter this handler.
			tabs.removeChangeListener(this);
			updateView();
			ModuleStack.this.tabs.addChangeListener(this);
			
			
		}
	}
	
	/**
	 * Makes a fixed 20x20 button with no margin. The border is raised on hover, lowered while the
	 * left button is held, and cleared on exit.
	 */
	private JButton createButton(Icon icon) {
		JButton button = new JButton();
		button.setIcon(icon);
		button.setDisabledIcon(null);
		Dimension size = new Dimension(20, 20);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		button.setMargin(new Insets(0, 0, 0, 0));

		button.addMouseListener(new MouseAdapter() {
			// Remembers a left press so that re-entering while still held shows the lowered border
			// again.
			boolean pressed;

			public void mouseEntered(MouseEvent e) {
				if (pressed) {
					button.setBorder(pressedBorder);
				} else {
					button.setBorder(rollOverBorder);
				}
			}

			public void mouseExited(MouseEvent e) {
				button.setBorder(null);
			}

			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					pressed = true;
					button.setBorder(pressedBorder);
				}
			}

			public void mouseReleased(MouseEvent e) {
				pressed = false;
			}
		});

		button.addActionListener(new CloseHandler());
		return button;
	}
	
	/**
	 * Runs on each view update, so the button is added or removed to match the selected module.
	 */
	private void setCloseEnabled(boolean closeable) {
		if(closeable)
			buttonPanel.add(closeButton);
		else
			buttonPanel.remove(closeButton);
		buttonPanel.revalidate();
	}
	private class GradientPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public GradientPanel(LayoutManager lm) {
			super(lm);
			setBorder(new LineBorder(Color.DARK_GRAY, 1, true));
		}
		/**
		 * Paints a horizontal gradient over the normal paint, from the background colour at half
		 * width to white at the right edge. At the top of the stack, bounds.y is 0, so both ends
		 * share a y of 0.
		 */
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			Rectangle bounds = getBounds();
			Paint gradientPaint = new GradientPaint(bounds.width * .5f,
					bounds.y, getBackground(), bounds.width, 0,
					Color.white);
			g2.setPaint(gradientPaint);
			g2.fillRect(0, 0, bounds.width, bounds.height);
		}
	}

	
	/**
	 * Only flags the selected closeable module as closed with setClosed(true); removing it from
	 * the stack is not done here.
	 */
	private class CloseHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Module p = getSelectedModule();
			if (p != null && p.isCloseable()) {
				p.setClosed(true);
			}
		}
	}

	private class PropertyListener implements PropertyChangeListener {
		/**
		 * Any watched property refreshes the title. A label change also renames the matching tab.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			updateView();
			if (evt.getPropertyName().equals("label")) {
				int c = getModuleCount();
				// Exactly one module means it is shown without a tab, so there is no tab title to
				// change.
				if (c > 0 && c < 2) {
					// a single module is shown without a tab
					return;
				}
				for (int i = 0; i < c; i++) {
					if (getModuleAt(i) == evt.getSource()) {

						tabs.setTitleAt(i, (String) evt.getNewValue());

						return;
					}
				}

			}

		}
	}
}
