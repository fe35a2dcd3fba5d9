import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class CategorySelectionListener implements ItemListener {
    //_______________________________________________________________________
    //                   Public data

    // The panel to handle
    public final CategoryPanel owner;

    //_______________________________________________________________________
    //                   Methods

    /**
     * Receives the change of selected category and updates panel accordingly.
     */
    public final void itemStateChanged(final ItemEvent e) {
        // Guard: make sure this event is meaningful
        if (e.getItem() != null && e.getStateChange() == ItemEvent.SELECTED) {
            // Deselections and events from other lists are ignored. The name is read from the
            // list, not from e.getItem(): a user selection carries an Integer index, while
            // addCategory's event carries the name.
            if (e.getItemSelectable() == owner.categoryList)
                owner.selectCategory(owner.categoryList.getSelectedItem());
        }
    }

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Creates the category state change listener
     */
    public CategorySelectionListener(final CategoryPanel owner) {
        this.owner = owner;
    }
}
