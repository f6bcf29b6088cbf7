/*
 * Shows the names of the tables in the POSMenu passed in the intent. When a name is tapped, that
 * table's name and resource id are written onto the current user's ticket, and MenuListActivity
 * opens with the same restaurant and menu. List rows and posMenu.getPosTables() share positions,
 * so the tapped position indexes straight back into the table list.
 */
package com.jalriren.tableup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.POSTable;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dine-in menu's tables. The chosen table goes on the current ticket, then the menu opens.
 */
public class ChooseTableActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    private POSMenu posMenu;
    private ListView tableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_table);
        setTitle("Choose Your Table");

        context = this;
        // The posMenu extra must be present because it is used without a null check; restaurant is
        // only passed on to the menu screen.
        posMenu = (POSMenu) getIntent().getSerializableExtra("posMenu");
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");

        // Names are added in getPosTables() order, so row n of the list is table n.
        List<String> tableNames = new ArrayList<String>();
        for (POSTable posTable : posMenu.getPosTables()) {
            tableNames.add(posTable.getName());
        }

        tableListView = (ListView) findViewById(R.id.tableListView);
        tableListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tableNames));
        tableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on getPosTables() still giving the same order it had when the adapter was
                // built.
                POSTable posTable = posMenu.getPosTables().get(position);
                // Needs a current user that has a current ticket, since both are dereferenced
                // without checks.
                User.getCurrentUser(context).getCurrentTicket().setPosTableName(posTable.getName());
                User.getCurrentUser(context).getCurrentTicket().setPosTableResourceId(posTable.getResourceId());

                Intent intent = new Intent(context, MenuListActivity.class);
                intent.putExtra("restaurant", restaurant);
                intent.putExtra("posMenu", posMenu);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the menu
                // skips the table choice.
                finish();
            }
        });
    }
}
