package com.calvetro.time.menutoolbar;

import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.edit.EditRedoAction;
import com.calvetro.time.menutoolbar.edit.EditUndoAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Class to set the Edit menu for the TimeEditor
 * */
public class EditMenu {
	/** Class reference for methods related to the composite on which the  this menu appears*/
	private TimeMainComposite callbackComposite; 
       /** Pop-up menu that holds the 'edit' items*/
        private Menu menu;
        /** Undo item*/
        private MenuItem undoMenuItem;
        /** Redo item*/
        private MenuItem redoMenuItem;
        /** Cut item*/
        private MenuItem cutMenuItem;
        /** Copy item*/
        private MenuItem copyMenuItem;
        /** Paste item*/
        private MenuItem pasteMenuItem;
        /** Lock/Unlock item*/
        private MenuItem lockUnlockMenuItem;

        /**
         * Constructor; initializes the popup menu, as well as the popup items. Once the menu
         * items are set, event listeners are attached to provide responses to item selection.
        */
        public EditMenu(final TimeEditor timeEditor) {
        	// The menu belongs to the composite's shell. Every item starts disabled and gets its
        	// real state each time showMenu opens the menu.
        	this.callbackComposite = timeEditor.getTimeComposite();
               // initialize the Menu pop-up
               menu = new Menu(this.callbackComposite.getShell());

               //initialize the menu items
               undoMenuItem = new MenuItem(menu, SWT.PUSH);
               undoMenuItem.setText("Undo");
               undoMenuItem.setEnabled(false);

               redoMenuItem = new MenuItem(menu, SWT.PUSH);
               redoMenuItem.setText("Redo");
               redoMenuItem.setEnabled(false);

               new MenuItem(menu, SWT.SEPARATOR);

               cutMenuItem = new MenuItem(menu, SWT.PUSH);
               cutMenuItem.setText("Cut");
               cutMenuItem.setEnabled(false);
               
               copyMenuItem = new MenuItem(menu, SWT.PUSH);
               copyMenuItem.setText("Copy");
               copyMenuItem.setEnabled(false);
               
               pasteMenuItem = new MenuItem(menu, SWT.PUSH);
               pasteMenuItem.setText("Paste");
               pasteMenuItem.setEnabled(false);

       		new MenuItem(menu, SWT.SEPARATOR);

               // This is a check item, so its mark shows the lock state. showMenu switches its
               // text between Locked and Unlocked.
               lockUnlockMenuItem = new MenuItem(menu, SWT.CHECK);
               lockUnlockMenuItem.setText("Unlocked");
               lockUnlockMenuItem.setEnabled(false);
               lockUnlockMenuItem.setSelection(false);

               // getItems also returns the two separators. They receive this listener too and map
               // to an empty status message.
               for (final MenuItem mi : menu.getItems()) {
                       // Arm fires when an item is highlighted, so the status line describes the
                       // item before it is chosen.
                       mi.addListener(SWT.Arm, new Listener() {
                               public void handleEvent(Event event) {
                                	EditMenu.this.callbackComposite.setStatusMessage(EditMenu.this.getMenuItemStatusLineMessage(mi));
                               }
                       });
               }


               /* setup the selectionlisteners for the various
                * events; each of them runs its edit action.
               */
               undoMenuItem.addSelectionListener(new SelectionAdapter() {
                       public void widgetSelected(SelectionEvent event) {
                    	   // A new action object is built for every selection, always with the
                    	   // editor passed to the constructor.
                    	   new EditUndoAction(timeEditor).run();
                       }
               });
               redoMenuItem.addSelectionListener(new SelectionAdapter() {
                       public void widgetSelected(SelectionEvent event) {
                    	   new EditRedoAction(timeEditor).run();
                       }
               });
               cutMenuItem.addSelectionListener(new SelectionAdapter() {
                       public void widgetSelected(SelectionEvent event) {
                    	   new EditCutAction(timeEditor).run();
                       }
               });
               copyMenuItem.addSelectionListener(new SelectionAdapter() {
                       public void widgetSelected(SelectionEvent event) {
                    	   new EditCopyAction(timeEditor).run();
                       }
               });
               pasteMenuItem.addSelectionListener(new SelectionAdapter() {
                       public void widgetSelected(SelectionEvent event) {
                    	   new EditPasteAction(timeEditor).run();
                       }
               });
               lockUnlockMenuItem.addSelectionListener(new SelectionAdapter() {
                       public void widgetSelected(SelectionEvent event) {
                    	   new EditLockUnlockAction(timeEditor).run();
                       }
               });
               
        }

        /**
         * Get a status line message based on the menu item which has been armed
         * @param menuItem : Menu item which has been armed
         * @return String : respective status line message
         */
        private String getMenuItemStatusLineMessage(MenuItem menuItem) {
        	// Items are matched by identity. Any other item, such as a separator, gives an empty
        	// string.
        	final String status;
        	if (menuItem == this.undoMenuItem) status = "Undo last action";
        	else if (menuItem == this.redoMenuItem) status = "Redo last action";
        	else if (menuItem == this.cutMenuItem) status = "Cut selection";
        	else if (menuItem == this.copyMenuItem) status = "Copy selection";
        	else if (menuItem == this.pasteMenuItem) status = "Paste selection";
        	else if (menuItem == this.lockUnlockMenuItem) status = "Lock / Unlock sequence";
           	else status = "";
			return(status);
		}

        /**
         * This method shows the menu at the given position and keeps the
         * parent tool item selected while the menu is visible.
         * @param mousePosition : the position where the menu should appear
         * @param parentToolItem : the tool item that opened the menu
         */
        public void showMenu(Point mousePosition, ToolItem parentToolItem) {
        	// State is read from the tab that is selected when the menu opens, so it reflects any
        	// tab switch made since the last opening.
        	try{
        		this.undoMenuItem.setEnabled(this.callbackComposite.getSelectedTabControl().canUndo());
        		this.redoMenuItem.setEnabled(this.callbackComposite.getSelectedTabControl().canRedo());
               this.cutMenuItem.setEnabled(this.callbackComposite.getSelectedTabControl().canCut());
               this.copyMenuItem.setEnabled(this.callbackComposite.getSelectedTabControl().canCopy());
               this.pasteMenuItem.setEnabled(this.callbackComposite.getSelectedTabControl().canPaste());
               this.lockUnlockMenuItem.setEnabled(this.callbackComposite.getSelectedTabControl().canLockUnlock());
               this.lockUnlockMenuItem.setSelection(this.callbackComposite.getSelectedTabControl().isLocked());
        		if (this.callbackComposite.getSelectedTabControl().isLocked())
        			this.lockUnlockMenuItem.setText("Locked");
        		else
        			this.lockUnlockMenuItem.setText("Unlocked");
        	}
        	//no selected tab control: disable all the items
        	catch(NullPointerException exception){
        		this.lockUnlockMenuItem.setEnabled(false);
        		this.lockUnlockMenuItem.setSelection(false);
        		this.lockUnlockMenuItem.setText("Unlocked");
        		this.undoMenuItem.setEnabled(false);
        		this.redoMenuItem.setEnabled(false);
        		this.cutMenuItem.setEnabled(false);
        		this.copyMenuItem.setEnabled(false);
        		this.pasteMenuItem.setEnabled(false);
        	}
               // This changes the caller's Point: on the macOS platforms its y grows by 4 pixels.
               if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) {
                       // small vertical offset on the macOS platforms
                       mousePosition.y += 4;
               }
               // Show the menu at the given position
               menu.setLocation(mousePosition);
               // showMenu returns only after the menu closes, because the loop below runs the
               // event loop itself. It must therefore be called on the display thread.
               menu.setVisible(true);

               //run the event loop as long as the menu is visible
               while (menu.isVisible()) {
            	   if (!menu.getDisplay().readAndDispatch()) {
	                      //nothing to dispatch: keep the tool item selected and wait
            	   		  parentToolItem.setSelection(true);
        	               menu.getDisplay().sleep();        	               
            	   }
               }

               //Set the toolItem to be unselected
               parentToolItem.setSelection(false);
       }
       
       /**
        * The Selection event goes straight to the item's listeners, so the action runs even while
        * the item is disabled.
        */
       public void undo(){
    	   undoMenuItem.notifyListeners(SWT.Selection, new Event());
       }
       
       public void redo(){
    	   redoMenuItem.notifyListeners(SWT.Selection, new Event());
       }
       
       public void cut(){
    	   cutMenuItem.notifyListeners(SWT.Selection, new Event());
       }
       
       public void copy(){
    	   copyMenuItem.notifyListeners(SWT.Selection, new Event());
       }
       
       public void paste(){
    	   pasteMenuItem.notifyListeners(SWT.Selection, new Event());
       }
       
       /**
        * This does not toggle the check mark. showMenu sets the mark from the tab's lock state the
        * next time the menu opens.
        */
       public void lockUnlock(){
    	   lockUnlockMenuItem.notifyListeners(SWT.Selection, new Event());
       }
       
}
