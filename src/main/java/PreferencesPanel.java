/*
 * Builds the preferences page: six color palettes, two font choices and two checkboxes for anchor
 * underlining and background images. setColorSettings and setFontSettings keep the caller's
 * objects by reference and push their values into the widgets. getColorSettings copies the palette
 * selections back into that same object, while the font choice listeners write font changes into
 * fontSettings as soon as they happen. The listener classes hold this panel and read its public
 * fields directly, so the constructor creates each widget before attaching its listener.
 */
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

public class PreferencesPanel extends Panel {

	public ColorSettings colorSettings;
	public FontSettings fontSettings;
	/**
	 * Cached copy of the underline checkbox. It starts false while the checkbox starts checked,
	 * and the two agree only after isUnderlineAnchors or setUnderlineAnchors runs.
	 */
	public boolean underlineAnchors = false;
	public ColorPalette anchorPalette;
	public ColorPalette highlightedAnchorPalette;
	public ColorPalette visitedAnchorPalette;
	public ColorPalette foregroundPalette;
	public ColorPalette backgroundPalette;
	public ColorPalette toolbarPalette;
	public Label defaultFontLabel;
	public Label fixedFontLabel;
	public Choice defaultFontChoice;
	public Choice fixedFontChoice;
	public Checkbox underlineCheckbox;
	public Checkbox backgroundImagesCheckbox;

	public final boolean isBackgroundImages() {
		return backgroundImagesCheckbox.getState();
	}

	public final void setBackgroundImages(boolean flag) {
		backgroundImagesCheckbox.setState(flag);
	}

	/**
	 * Refreshes the cached field from the checkbox before returning it.
	 */
	public final boolean isUnderlineAnchors() {
		underlineAnchors = underlineCheckbox.getState();
		return underlineAnchors;
	}

	/**
	 * Checkbox.setState fires no item event, so calling this does not re-enter
	 * UnderlineAnchorsListener, which itself calls this method.
	 */
	public final void setUnderlineAnchors(boolean flag) {
		underlineAnchors = flag;
		underlineCheckbox.setState(underlineAnchors);
	}

	public final FontSettings getFontSettings() {
		return fontSettings;
	}

	/**
	 * Matches font names by index in getFontList, which lines up with the Choices because the
	 * constructor filled both from the same list in the same order. A name that is not found
	 * leaves that Choice unchanged. Programmatic select fires no item event, so the passed
	 * fontSettings is kept as it is.
	 */
	public final void setFontSettings(FontSettings fontsettings) {
		fontSettings = fontsettings;
		String fontNames[] = getToolkit().getFontList();
		for (int i = 0; i < fontNames.length; i++) {
			if (fontSettings.defaultFont.getName().equals(fontNames[i])) defaultFontChoice.select(i);
			if (fontSettings.fixedFont.getName().equals(fontNames[i])) fixedFontChoice.select(i);
		}
	}

	/**
	 * Writes into and returns the same object given to setColorSettings, so the caller's object is
	 * changed. setColorSettings must have run first, or colorSettings is null.
	 */
	public final ColorSettings getColorSettings() {
		colorSettings.anchorColor = (Color)anchorPalette.getSelectedColor();
		colorSettings.highlightedAnchorColor = (Color)highlightedAnchorPalette.getSelectedColor();
		colorSettings.visitedAnchorColor = (Color)visitedAnchorPalette.getSelectedColor();
		colorSettings.foregroundColor = (Color)foregroundPalette.getSelectedColor();
		colorSettings.backgroundColor = (Color)backgroundPalette.getSelectedColor();
		colorSettings.toolbarColor = (Color)toolbarPalette.getSelectedColor();
		return colorSettings;
	}

	/**
	 * Stores the reference rather than a copy.
	 */
	public final void setColorSettings(ColorSettings colorsettings) {
		colorSettings = colorsettings;
		anchorPalette.setSelectedColor(colorSettings.anchorColor);
		highlightedAnchorPalette.setSelectedColor(colorSettings.highlightedAnchorColor);
		visitedAnchorPalette.setSelectedColor(colorSettings.visitedAnchorColor);
		foregroundPalette.setSelectedColor(colorSettings.foregroundColor);
		backgroundPalette.setSelectedColor(colorSettings.backgroundColor);
		toolbarPalette.setSelectedColor(colorSettings.toolbarColor);
	}

	public PreferencesPanel() {
		setLayout(new BorderLayout());
		// Two grid rows: color categories on top, font categories below.
		Container categories = new Panel();
		categories.setLayout(new GridLayout(2, 1, 0, 5));
		CategoryPanel colorCategories = new CategoryPanel();
		colorCategories.setCategoryTitle("Color settings:");
		colorCategories.setContentsTitle("Current settings:");
		anchorPalette = new ColorPalette();
		colorCategories.addCategory("Anchor", anchorPalette);
		highlightedAnchorPalette = new ColorPalette();
		colorCategories.addCategory("Highlighted anchor", highlightedAnchorPalette);
		visitedAnchorPalette = new ColorPalette();
		colorCategories.addCategory("Visited anchor", visitedAnchorPalette);
		foregroundPalette = new ColorPalette();
		colorCategories.addCategory("Foreground", foregroundPalette);
		backgroundPalette = new ColorPalette();
		colorCategories.addCategory("Background", backgroundPalette);
		toolbarPalette = new ColorPalette();
		colorCategories.addCategory("Toolbar", toolbarPalette);
		colorCategories.selectCategory("Anchor");
		categories.add(colorCategories);
		CategoryPanel fontCategories = new CategoryPanel();
		fontCategories.setCategoryTitle("Font settings:");
		fontCategories.setContentsTitle("Current settings:");
		// The font list is fetched once and used to fill both Choices in the same order.
		String fontNames[] = getToolkit().getFontList();
		Container fontPage = new Panel();
		fontPage.setLayout(new GridLayout(4, 1, 0, 5));
		// GridLayout ignores the "North" name. Position follows the order of the add calls.
		fontPage.add("North", defaultFontLabel = new Label());
		fontPage.add(defaultFontChoice = new Choice());
		defaultFontChoice.addItemListener(new DefaultFontChoiceListener(this));
		fontCategories.addCategory("Default font", fontPage);
		fontCategories.selectCategory("Default font");
		fontPage = new Panel();
		fontPage.setLayout(new GridLayout(4, 1, 0, 5));
		fontPage.add("North", fixedFontLabel = new Label());
		fontPage.add(fixedFontChoice = new Choice());
		fixedFontChoice.addItemListener(new FixedFontChoiceListener(this));
		fontCategories.addCategory("Fixed-pitch font", fontPage);
		// Both Choices get identical items, so an index means the same font in each.
		for (int i = 0; i < fontNames.length; i++) {
			defaultFontChoice.add(fontNames[i]);
			fixedFontChoice.add(fontNames[i]);
		}
		((List)fontCategories.getCategoryList()).addItemListener(new FontListListener(this));
		categories.add(fontCategories);
		add("Center", categories);
		LabeledPanel labeledpanel = new LabeledPanel("Other preferences", true);
		labeledpanel.setLayout(new BorderLayout());
		// Both checkboxes start checked.
		underlineCheckbox = new Checkbox("Underline anchors", true);
		underlineCheckbox.addItemListener(new UnderlineAnchorsListener(this));
		labeledpanel.add("North", underlineCheckbox);
		backgroundImagesCheckbox = new Checkbox("Use background images", true);
		backgroundImagesCheckbox.addItemListener(new BackgroundImagesListener(this));
		labeledpanel.add("South", backgroundImagesCheckbox);
		add("South", labeledpanel);
	}
}
