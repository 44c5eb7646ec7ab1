/*
 * Lets the console text area copy or cut its selection to the clipboard and accept dropped or
 * pasted URLs, files and text, all of which are passed to AtermWindow.pasteText as text. canImport
 * approves a transfer if it offers any one of the three flavors. importData then tries the URL,
 * file-list and text flavors in that order and uses the first one that yields non-null data.
 */
package app.core;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

public final class TextTransferHandler extends TransferHandler {
    private AtermWindow owner;

    private DataFlavor urlFlavor;

    private DataFlavor fileListFlavor;

    private DataFlavor textFlavor;

    public TextTransferHandler(final AtermWindow w) {
        super();
        owner = w;
        try {
            // Building a flavor from this MIME string can throw, so a failure is caught and
            // printed, and urlFlavor is left null.
            urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        fileListFlavor = DataFlavor.javaFileListFlavor;
        textFlavor = DataFlavor.stringFlavor;
    }

    public final void exportToClipboard(final JComponent src, final Clipboard clip, final int action) {
        JTextArea area = (JTextArea) src;
        String text = area.getSelectedText();
        StringSelection stringSel = new StringSelection(text);
        switch(action) {
            case TransferHandler.COPY:
                clip.setContents(stringSel, stringSel);
                break;
            // A cut takes effect only when the window reports it is on the last line. Otherwise
            // the action is ignored and neither the clipboard nor the text changes.
            case TransferHandler.MOVE:
                if (owner.isOnLastLine()) {
                    clip.setContents(stringSel, stringSel);
                    area.replaceSelection("");
                }
        }
    }

    public final boolean canImport(final TransferHandler.TransferSupport supp) {
        if (supp.isDataFlavorSupported(urlFlavor)) {
            return true;
        }
        if (supp.isDataFlavorSupported(fileListFlavor)) {
            return true;
        }
        if (supp.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return true;
        }
        return false;
    }

    public final boolean importData(final TransferHandler.TransferSupport supp) {
        if (!canImport(supp)) {
            return false;
        }
        try {
            Transferable transferable = supp.getTransferable();
            if (supp.isDataFlavorSupported(urlFlavor)) {
                URL data = (URL) transferable.getTransferData(urlFlavor);
                if (data != null) {
                    // Backslashes become forward slashes before pasting, so a\b is pasted as a/b.
                    owner.pasteText(data.toExternalForm().replace('\\', '/'));
                    return true;
                }
            }
            if (supp.isDataFlavorSupported(fileListFlavor)) {
                List data = (List) transferable.getTransferData(fileListFlavor);
                if (data != null) {
                    // Only the first dropped file is pasted, prefixed with file:. An empty list
                    // still counts as a successful import and pastes nothing.
                    if (!data.isEmpty()) {
                        File f = (File) data.get(0);
                        owner.pasteText("file:" + f.getAbsolutePath().replace('\\', '/'));
                    }
                    return true;
                }
            }
            if (supp.isDataFlavorSupported(textFlavor)) {
                Object data = transferable.getTransferData(textFlavor);
                if (data != null) {
                    owner.pasteText(data.toString());
                    return true;
                }
            }
        } catch (Throwable t) {
            // Any exception while reading a flavor is logged and ends the import with false, and
            // the remaining flavors are not tried.
            ErrorLog.logError(t);
        }
        // Also reached when every offered flavor returned null data.
        return false;
    }
}
