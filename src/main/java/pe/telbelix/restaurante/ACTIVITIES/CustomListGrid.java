/*
 * Base activity that shows a list as a GridView on tablets and as a ListView otherwise, using
 * isTablet from Base_Activity. configList casts the given view, sets the optional multi-choice
 * mode and attaches three listeners. Each listener forwards to an empty hook method that
 * subclasses override. updateAdapter then targets whichever view configList stored, so configList
 * must be called first.
 */
package pe.telbelix.restaurante.ACTIVITIES;

import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

public class CustomListGrid extends Base_Activity{

    /**
     * Menu resource id for the multi-choice action mode; 0 (the default) means no menu, and the
     * callbacks below then decline the action mode.
     */
    private int menuChoiceModal;
    public GridView root_gridview;
    public ListView root_listview;
    public RecyclerView root_recyclerview;
    // Listener para el modo de seleccion multiple en una lista
    private AbsListView.MultiChoiceModeListener onChoiceList = new AbsListView.MultiChoiceModeListener() {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            onChoiceListItemChecked(mode,position,id,checked);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            boolean result = false;

            // Returning false from onCreateActionMode makes Android abort the action mode, so
            // modal selection does nothing without a menu.
            if(menuChoiceModal > 0){
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(menuChoiceModal,menu);
                result = true;
            }

            return result;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Reports the menu as prepared only when one was configured.
            return menuChoiceModal > 0;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            // Item clicks reach the subclass only when a menu exists; true tells the framework the
            // click was handled.
            if(menuChoiceModal > 0){
                onChoiceListActionClicked(mode,item);
                result = true;
            }

            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            onChoiceListDestroyed(mode);
        }
    };
    // Listener para la accion de presionar largo en una lista
    private AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemLongClick(parent,view,position,id);
            // Returning true consumes the long press, so no other long-click handling follows.
            return true;
        }
    };
    // Listener para la accion clickear en una lista
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick(parent, v, position, id);
        }
    };

    /**
     * Plain setup with no action-mode menu and no modal multi-choice.
     */
    public void configList(View view){
        configList(view,0,false);
    }

    /**
     * The view must be a GridView when isTablet is true and a ListView otherwise, or the cast
     * throws. The menu is stored only when positive, so configList(v, someMenu, true) followed by
     * configList(v) keeps someMenu.
     */
    public void configList(View view,int menu,boolean choiceModal){
        if(isTablet){
            root_gridview = (GridView) view;
            if(choiceModal){
                root_gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                root_gridview.setMultiChoiceModeListener(onChoiceList);
            }
            root_gridview.setOnItemClickListener(mOnClickListener);
            root_gridview.setOnItemLongClickListener(mOnLongClickListener);

            if(menu > 0)
                menuChoiceModal = menu;

        }else {
            root_listview = (ListView) view;
            if(choiceModal){
                root_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                root_listview.setMultiChoiceModeListener(onChoiceList);
            }
            root_listview.setOnItemClickListener(mOnClickListener);
            root_listview.setOnItemLongClickListener(mOnLongClickListener);

            if(menu > 0)
                menuChoiceModal = menu;
        }
    }

    public void onRefreshList() {

    }

    /**
     * Empty hooks called by the listeners above; subclasses override only the ones they need.
     */
    public void onChoiceListItemChecked(ActionMode mode, int position, long id, boolean checked) {

    }

    public void onChoiceListActionClicked(ActionMode mode, MenuItem item) {

    }

    public void onChoiceListDestroyed(ActionMode mode) {

    }

    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {

    }

    public void onListItemLongClick(AdapterView<?> l, View v, int position, long id) {

    }

    /**
     * Uses the root stored by configList; before that call the field is null and setAdapter throws
     * a NullPointerException.
     */
    public void updateAdapter(ArrayAdapter adapter){
        if(isTablet)
            root_gridview.setAdapter(adapter);
        else
            root_listview.setAdapter(adapter);
    }
}
