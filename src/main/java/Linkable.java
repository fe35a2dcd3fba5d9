/**
*  Indicates that this class is, or is not, capable of switching the topic currently displayed by
*  <code>HelpViewerFrame.topicView</code> to the Topic identified by its own name or
*  the value of its contained data value.
*/
public interface Linkable {
/**
*  Returns true if this Object causes
*  <code>HelpViewerFrame.topicView</code> to change location.
*/
    public abstract boolean hasLink();

/**
*  Returns the <code>String</code> value contained by this Object which references a Topic.
*  @return   The value contained by this Object which references a Topic.
*/
    public abstract String getLinkName();
}
