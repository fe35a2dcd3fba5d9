/**
 * Runs one layout pass of a DocumentFormatter, then waits for the threads in its thread group
 * while posting progress events, and finally marks it finished and repaints. All working state
 * lives in the owner: cursor, wrap width, node index and component count are reset here before the
 * loop. layoutText is called once per node, in order, and a trailing advance(0) closes the last
 * line. An exception during layout is only logged, so the waiting and finishing steps still run.
 */
public final class FormatTask implements Runnable
{
        public final DocumentFormatter owner;

        public FormatTask(DocumentFormatter owner) {
            this.owner=owner;
        }

        public final void run() {
            ChipController.debugLog("Formatter::run()");
            if (owner.state != null) {
                owner.pushState(owner.state);
            }
            owner.componentCount = 0;
            // The left inset is taken off the view width; a 600-pixel view with a 10-pixel left
            // inset wraps at 590.
            owner.wrapWidth = owner.panel.getViewSize().width-owner.insets[0];
            owner.cursorX = owner.insets[0];
            owner.cursorY = owner.insets[1];
            int i;
            try {
                for(owner.currentNode = 0;owner.currentNode < owner.nodeCount;owner.currentNode++) {
                    owner.layoutText();
                }
                owner.advance(0);
                owner.resetWidths();
                owner.popState();
            }
            catch(Exception e) {
                ChipController.debugLog("Exception occured while formatting document");
                ChipController.printError(e);
            }
            try {
                // The array is sized from an estimate, so unfilled slots stay null; those map to
                // an empty name and are skipped below.
                Thread threads[] = new Thread [owner.threadGroup.activeCount()];
                owner.threadGroup.enumerate(threads);
                for(i = 0;i<threads.length;i++) {
                    String name = (threads[i] == null) ? "" : threads[i].getName();
                    // threads with an empty name are skipped
                    if (name != null && name.length() == 0) {
                        continue;
                    }
                    // The count falls as i rises: with 4 slots, i = 1 reports "3 items remaining".
                    owner.listener.fireEvent(new CommandEvent(this, 5, String.valueOf(threads.length - i) + " items remaining"));
                    owner.listener.fireEvent(new CommandEvent(this, 4, "Document: loading"));
                    owner.listener.fireEvent(new CommandEvent(this, 6, threads[i].getName()));
                    // The formatter's own thread is not joined, since it could then wait on
                    // itself.
                    if (threads[i].isAlive() && threads[i] != owner.thread) {
                        threads[i].join();
                    }
                }
            }
            catch(InterruptedException intExc) {
            }
            // Set even when the wait was interrupted, so rendering always completes.
            owner.finished = true;
            owner.finishRendering();
            owner.panel.refresh();
            owner.panel.repaint();
    }
}
