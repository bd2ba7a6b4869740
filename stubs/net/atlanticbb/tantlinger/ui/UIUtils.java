/*
 * Replacement for SHEF's net.atlanticbb.tantlinger.ui.UIUtils, which no package registry serves.
 * It holds only the members this project calls, written from those calls.
 */
package net.atlanticbb.tantlinger.ui;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;

public class UIUtils {

    /**
     * Loads the image dir + name from the classpath; null when there is none.
     */
    public static ImageIcon getIcon(String dir, String name) {
        URL url = UIUtils.class.getClassLoader().getResource(dir + name);
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * The GTK look and feel paints over colours that are UI resources, so under it the table's
     * colours are replaced by plain copies, which cell renderers then keep.
     */
    public static void fixColorsIfGtkLaf(JTable table) {
        if ("GTK".equals(UIManager.getLookAndFeel().getID())) {
            table.setBackground(new Color(table.getBackground().getRGB()));
            table.setForeground(new Color(table.getForeground().getRGB()));
            table.setSelectionBackground(new Color(table.getSelectionBackground().getRGB()));
            table.setSelectionForeground(new Color(table.getSelectionForeground().getRGB()));
        }
    }
}
