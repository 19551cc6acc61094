package com.fenrelia.GuiCommon;

import java.util.ResourceBundle;

/**
 * Texts of the common widgets; the program loads the bundle
 * com.fenrelia.Resources.CommonResources.CommonGui before it shows a BMsgBox.
 */
public class GuiCommonResources {
    public static ResourceBundle resGuiCommon;
}
