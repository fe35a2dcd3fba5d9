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
	public boolean underlineAnchors = false;
	public ColorPalette anchorButton;
	public ColorPalette highlightedAnchorButton;
	public ColorPalette visitedAnchorButton;
	public ColorPalette foregroundButton;
	public ColorPalette backgroundButton;
	public ColorPalette toolbarButton;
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

	public final boolean isUnderlineAnchors() {
		underlineAnchors = underlineCheckbox.getState();
		return underlineAnchors;
	}

	public final void setUnderlineAnchors(boolean flag) {
		underlineAnchors = flag;
		underlineCheckbox.setState(underlineAnchors);
	}

	public final FontSettings getFontSettings() {
		return fontSettings;
	}

	public final void setFontSettings(FontSettings fontsettings) {
		fontSettings = fontsettings;
		String asstring[] = getToolkit().getFontList();
		for (int i = 0; i < asstring.length; i++) {
			if (fontSettings.defaultFont.getName().equals(asstring[i])) defaultFontChoice.select(i);
			if (fontSettings.fixedFont.getName().equals(asstring[i])) fixedFontChoice.select(i);
		}
	}

	public final ColorSettings getColorSettings() {
		colorSettings.anchorColor = (Color)anchorButton.getSelectedColor();
		colorSettings.highlightedAnchorColor = (Color)highlightedAnchorButton.getSelectedColor();
		colorSettings.visitedAnchorColor = (Color)visitedAnchorButton.getSelectedColor();
		colorSettings.foregroundColor = (Color)foregroundButton.getSelectedColor();
		colorSettings.backgroundColor = (Color)backgroundButton.getSelectedColor();
		colorSettings.toolbarColor = (Color)toolbarButton.getSelectedColor();
		return colorSettings;
	}

	public final void setColorSettings(ColorSettings colorsettings) {
		colorSettings = colorsettings;
		anchorButton.setSelectedColor(colorSettings.anchorColor);
		highlightedAnchorButton.setSelectedColor(colorSettings.highlightedAnchorColor);
		visitedAnchorButton.setSelectedColor(colorSettings.visitedAnchorColor);
		foregroundButton.setSelectedColor(colorSettings.foregroundColor);
		backgroundButton.setSelectedColor(colorSettings.backgroundColor);
		toolbarButton.setSelectedColor(colorSettings.toolbarColor);
	}

	public PreferencesPanel() {
		setLayout(new BorderLayout());
		Container panel1 = new Panel();
		panel1.setLayout(new GridLayout(2, 1, 0, 5));
		CategoryPanel categorypanel = new CategoryPanel();
		categorypanel.setCategoryTitle("Color settings:");
		categorypanel.setContentsTitle("Current settings:");
		anchorButton = new ColorPalette();
		categorypanel.addCategory("Anchor", anchorButton);
		highlightedAnchorButton = new ColorPalette();
		categorypanel.addCategory("Highlighted anchor", highlightedAnchorButton);
		visitedAnchorButton = new ColorPalette();
		categorypanel.addCategory("Visited anchor", visitedAnchorButton);
		foregroundButton = new ColorPalette();
		categorypanel.addCategory("Foreground", foregroundButton);
		backgroundButton = new ColorPalette();
		categorypanel.addCategory("Background", backgroundButton);
		toolbarButton = new ColorPalette();
		categorypanel.addCategory("Toolbar", toolbarButton);
		categorypanel.selectCategory("Anchor");
		panel1.add(categorypanel);
		CategoryPanel categorypanel1 = new CategoryPanel();
		categorypanel1.setCategoryTitle("Font settings:");
		categorypanel1.setContentsTitle("Current settings:");
		String asstring[] = getToolkit().getFontList();
		Container panel2 = new Panel();
		panel2.setLayout(new GridLayout(4, 1, 0, 5));
		panel2.add("North", defaultFontLabel = new Label());
		panel2.add(defaultFontChoice = new Choice());
		defaultFontChoice.addItemListener(new DefaultFontChoiceListener(this));
		categorypanel1.addCategory("Default font", panel2);
		categorypanel1.selectCategory("Default font");
		panel2 = new Panel();
		panel2.setLayout(new GridLayout(4, 1, 0, 5));
		panel2.add("North", fixedFontLabel = new Label());
		panel2.add(fixedFontChoice = new Choice());
		fixedFontChoice.addItemListener(new FixedFontChoiceListener(this));
		categorypanel1.addCategory("Fixed-pitch font", panel2);
		for (int i = 0; i < asstring.length; i++) {
			defaultFontChoice.add(asstring[i]);
			fixedFontChoice.add(asstring[i]);
		}
		((List)categorypanel1.getCategoryList()).addItemListener(new FontListListener(this));
		panel1.add(categorypanel1);
		add("Center", panel1);
		LabeledPanel labeledpanel = new LabeledPanel("Other preferences", true);
		labeledpanel.setLayout(new BorderLayout());
		underlineCheckbox = new Checkbox("Underline anchors", true);
		underlineCheckbox.addItemListener(new UnderlineAnchorsListener(this));
		labeledpanel.add("North", underlineCheckbox);
		backgroundImagesCheckbox = new Checkbox("Use background images", true);
		backgroundImagesCheckbox.addItemListener(new BackgroundImagesListener(this));
		labeledpanel.add("South", backgroundImagesCheckbox);
		add("South", labeledpanel);
	}
}
