/*
 * Lists the roles kept in a SQL-backed store in a vertical RecyclerView, and shows an empty view
 * instead when there are none. onViewCreated sets up the list and adapter; each onResume calls
 * loadRoles. loadRoles queries the store off the main thread and hands the result to showRoles on
 * the main thread, where showRoles switches visibility and passes the list to the adapter. The
 * options menu adds an item that opens the AttendeeApi login prompt.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.util.Logger;
import com.pritelor.core.account.Role;
import com.pritelor.core.account.SqlRoleStore;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.ItemListAdapter;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.favorite.EmptyFinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;

/**
 * Fragment to show the stored roles
 */
public class RolesListFragment extends BaseFragment {

    /**
     * Set in onViewCreated, which runs before onResume, so showRoles can use these fields.
     */
    private RecyclerView rolesRecycler;
    private ItemListAdapter rolesAdapter;
    private EmptyView emptyView;


    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment comes back to the foreground, so the list follows the
        // store's current contents.
        loadRoles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roles, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other menus before this fragment's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_roles_list, menu);
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        rolesRecycler = (RecyclerView) v.findViewById(R.id.rv_roles);
        emptyView = (EmptyView) v.findViewById(R.id.ev_empty);
        rolesAdapter = new ItemListAdapter();
        rolesRecycler.setLayoutManager(new LinearLayoutManager(Controller.getContext(), LinearLayoutManager.VERTICAL, false));
        rolesRecycler.setAdapter(rolesAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handles the link-badge item itself and returns true to consume the event; every other
        // item goes to the parent.
        if (R.id.menu_item_link_badge == id) {
            AttendeeApi.getInstance().onLoginPrompt(getActivity(), new EmptyFinishListener());
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loadRoles() {
        // Opens a new store over the user data database on every load.
        SqlRoleStore roleStore = new SqlRoleStore(UserDataDatabase.getInstance().openDatabase());
        // The store query runs on the scheduler from io.reactivex.schedulers.Schedulers.io(). Results are delivered on the
        // one from io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), because showRoles touches views.
        roleStore.getRoles()
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::showRoles,
                        RolesListFragment::logError
                );
    }

    private void showRoles(List<Role> roles) {
        // setItems runs in both branches, so the adapter always gets the latest result, even when
        // it is empty.
        if (roles.isEmpty()) {
            emptyView.setState(0);
            rolesRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            rolesRecycler.setVisibility(View.VISIBLE);
        }
        rolesAdapter.setItems(roles);
    }

    /**
     * Errors are only logged at debug level; the views keep what they last showed.
     */
    private static void logError(Throwable e) throws Exception {
        Logger.logDebug("RolesList_Fragment", e.getMessage());
    }


    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.MASTER;
    }

}
