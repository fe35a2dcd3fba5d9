import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.util.Hashtable;

/**
 * Shows the category names in a list on the left and the page registered for the selected name in
 * the center.
 */
public class CategoryPanel extends Panel {
    //_______________________________________________________________________
    //                   public state

    // The category list and current page
    public List categoryList;
    public Component currentPage;
    /**
     * Maps each category name to its page. A duplicate name replaces the page but adds a second
     * list entry.
     */
    public Hashtable pagesByName;

    // The labeled holders of the category list and the page contents
    public LabeledPanel listHolder;
    public LabeledPanel contentHolder;

    //_______________________________________________________________________
    //                   All about resources


    /**
     * Returns the list of categories
     */
    public final Object getCategoryList() {
        return categoryList;
    }

    /**
     * Replaces the shown category page by another one
     * and selects the appropriate index in the category list.
     */
    public final void selectCategory(final String category) {
        // Remove the current page from the contents holder
        contentHolder.remove(currentPage);

        // Retrieve the page registered under the category name
        currentPage = (Component) pagesByName.get(category);

        // Check out for the selected category and select the proper index
        for (int i = 0; i < categoryList.getItemCount(); i++)
            if (categoryList.getItem(i).equals(category)) {
                // Only the first list entry equal to the name is selected.
                categoryList.select(i);
                break;
            }

        // Replace old component
        contentHolder.add("Center", currentPage);
        // Invalidate, lay out the holder, then validate, so the new page is sized and shown at
        // once.
        invalidate();
        contentHolder.doLayout();
        validate();
    }

    /**
     * Appends a new category and selects the controlled view accordingly
     */
    public final void addCategory(final String categoryName, final Component controlledView) {
        // Add new category into list
        pagesByName.put(categoryName, controlledView);
        categoryList.add(categoryName);
        // Every add selects the first entry again. The ItemEvent is sent by hand because
        // List.select fires no item events, so the first category's page is the one shown.
        categoryList.select(0);
        categoryList.dispatchEvent(new ItemEvent(categoryList,
                ItemEvent.ITEM_STATE_CHANGED,
                categoryList.getItem(0),
                ItemEvent.SELECTED));
    }

    /**
     * Sets the title for the current category page contents.
     */
    public final void setContentsTitle(final String title) {
        contentHolder.setLabel(title);
    }

    /**
     * Sets the title for the dispatching list.
     */
    public final void setCategoryTitle(final String title) {
        listHolder.setLabel(title);
    }

    //_______________________________________________________________________
    //                   Constructor

    /**
     * Creates the category panel
     */
    public CategoryPanel() {
        setLayout(new BorderLayout());
        // A placeholder page, so the first selectCategory has a component to remove.
        currentPage = new Canvas();
        pagesByName = new Hashtable();

        // Setup the list holder
        listHolder = new LabeledPanel();
        listHolder.setLayout(new BorderLayout());
        categoryList = new List(0, false);
        // Selection changes in the list swap the page shown in the contents holder.
        categoryList.addItemListener(new CategorySelectionListener(this));
        listHolder.add("Center", categoryList);
        add("West", listHolder);

        // Setup the contents holder
        contentHolder = new LabeledPanel();
        contentHolder.setLayout(new BorderLayout());
        add("Center", contentHolder);
    }
}
