/*
 * Builds the seven home menu entries, each with a normal icon, a pressed icon and a label. It
 * hands them to a MenuGridViewAdapter that fills the menu grid.
 */
package com.velvivio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.velvivio.model.MenuItem;
import com.velvivio.model.adapter.MenuGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private List<MenuItem> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Grid order follows the order of the adds, so radio comes first and contact last.
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.mipmap.ic_radio, R.mipmap.ic_radio_pressed, getString(R.string.radio)));
        menuItems.add(new MenuItem(R.mipmap.ic_request, R.mipmap.ic_request_pressed, getString(R.string.request)));
        menuItems.add(new MenuItem(R.mipmap.ic_archive, R.mipmap.ic_archive_pressed, getString(R.string.archive)));
        menuItems.add(new MenuItem(R.mipmap.ic_chat, R.mipmap.ic_chat_pressed, getString(R.string.chat)));
        menuItems.add(new MenuItem(R.mipmap.ic_twitter, R.mipmap.ic_twitter_pressed, getString(R.string.twitter)));
        menuItems.add(new MenuItem(R.mipmap.ic_reviews, R.mipmap.ic_reviews_pressed, getString(R.string.reviews)));
        menuItems.add(new MenuItem(R.mipmap.ic_contact, R.mipmap.ic_contact_pressed, getString(R.string.contact)));
        // The adapter is created only after all seven entries are added, and it is given the
        // menu_item layout with this list.
        MenuGridViewAdapter menuGridViewAdapter = new MenuGridViewAdapter(this, R.layout.menu_item, menuItems);

        GridView menuGridView = findViewById(R.id.menuGridView);
        menuGridView.setAdapter(menuGridViewAdapter);
    }
}
