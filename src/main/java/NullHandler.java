/**
 * Controller with no RAM contents: fillRam is overridden to do nothing.
 */
public final class NullHandler extends ControllerBase {
	@Override
	public final void fillRam() {
		;
	}
}
