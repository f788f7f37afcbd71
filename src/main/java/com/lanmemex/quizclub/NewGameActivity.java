/*
 * Lists ways to start a new game: a header, four fixed menu entries and, when the friend feed held
 * by QuizApp is not empty, a second header with one entry per friend. BuildNewGameList rebuilds
 * the QuizFeed list that CustomListAdapter renders, keyed by item type: 40 for headers, 50 for
 * menu entries and 30 for friends. Tapping a menu entry calls the matching handler, and tapping a
 * friend starts a game with that user through GameData. The activity closes when GameData reports
 * "-$OK$-" or the search screen returns RESULT_OK. Deleting a friend goes through a confirmation
 * dialog whose callback rebuilds the list.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmemex.data.DataFeedQuiz;
import com.lanmemex.data.DataFeedQuizItem;
import com.lanmemex.data.DataFriendFeed;
import com.lanmemex.data.DataFriendFeedItem;
import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;
import com.lanmemex.utils.Utils;



public class NewGameActivity extends Activity implements GameDataCallback {

    /**
     * Friend list from QuizApp, reread on every rebuild. Delete-button tags are looked up in it by
     * index, so it must match the friend rows in QuizFeed.
     */
    private DataFriendFeed FriendFeed = null;
    /**
     * Rows shown by the adapter, rebuilt from scratch on each rebuild; a ListView position equals
     * its index here.
     */
    private DataFeedQuiz QuizFeed     = null;

    private CustomListAdapter adapter;
    /**
     * Callback for friend deletion: it rebuilds the list and refreshes the adapter instead of
     * closing the screen.
     */
    private GameDataCallback CallbackRefreshList;

    public ListView lv;

    /**
     * User id of the friend whose deletion is pending. 0 means no dialog is open, and any other
     * value blocks a second dialog until the first is answered or cancelled.
     */
    private int _delete_fiendID = 0;

    // Pairs of menu text and icon
    Integer[] menuItemsTop = {
            R.string.new_game_spieler_suchen,     R.drawable.ic_button_search,
            R.string.new_game_random_spieler,     R.drawable.ic_button_random,
            R.string.new_game_pc_spieler,         R.drawable.ic_button_computer,
            R.string.new_game_invite,             R.drawable.ic_button_vsfriend
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);

        FriendFeed = ((QuizApp) getApplication()).getFriendFeed();

        BuildNewGameList();



        lv = (ListView)findViewById(R.id.listView_newGame);

        adapter = new CustomListAdapter(this);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions map straight to QuizFeed, so tapping a header (type 40) matches
                // neither branch and does nothing.
                DataFeedQuizItem _item = QuizFeed.getItem(position);

                if(_item._item_type == 30)
                {
                    GameData gData = new GameData(NewGameActivity.this, NewGameActivity.class);
                    gData.SetCallback(NewGameActivity.this);
                    gData.StartNewGame(_item._gegner);
                }

                if(_item._item_type == 50)
                {
                    // Menu rows store their string resource id in _ID, so that id picks the
                    // handler. The handlers ignore their View argument, so null is passed.
                    switch (_item._ID)
                    {
                        case R.string.new_game_spieler_suchen:
                            onNewGameSearch(null);
                            break;
                        case R.string.new_game_random_spieler:
                            onRandomGame(null);
                            break;
                        case R.string.new_game_pc_spieler:
                            onComputerGame(null);
                            break;
                        case R.string.new_game_invite:
                            onInviteGame(null);
                            break;
                    }
                }


            }
        });



        CallbackRefreshList = new GameDataCallback() {
            public boolean GameDataFinished(String result) {
                // The list is rebuilt before notifyDataSetChanged so the adapter reads the new
                // QuizFeed.
                BuildNewGameList();

                adapter.notifyDataSetChanged();

                return true;
            }
        };


    }



    /**
     * Rereads FriendFeed before building a new QuizFeed, so friend rows and delete tags come from
     * the same feed. For example, with 2 friends the list has 1 header + 4 menu rows + 1 header +
     * 2 friends = 8 rows; with none it has 5.
     */
    private void BuildNewGameList()
    {
        FriendFeed = ((QuizApp) getApplication()).getFriendFeed();
        QuizFeed = new DataFeedQuiz();

        QuizFeed.addItem(new DataFeedQuizItem().setText(getString(R.string.nga_new_game)).setType(40));

        BuildList(menuItemsTop);

        if (FriendFeed.getItemCount() > 0) {
            QuizFeed.addItem(new DataFeedQuizItem().setText(getString(R.string.nga_friendlist)).setType(40));
            BuildFriendList();
        }
    }


    /**
     * Reads the array as (text, icon) pairs: row i takes entry i*2 as text and id and entry i*2+1
     * as icon, so 8 values give 4 rows. The integer division drops an odd trailing value.
     */
    private void BuildList(Integer[] menuItems)
    {
        for (int i = 0; i < menuItems.length/2; i++)
        {
            DataFeedQuizItem _item = new DataFeedQuizItem();
            _item.setText(getString(menuItems[i*2]));
            _item._ID         = menuItems[i*2];
            _item._item_image = menuItems[i*2+1];
            _item._item_type  = 50;
            QuizFeed.addItem(_item);
        }
    }


    /**
     * Copies each friend into a type 30 row. _ID holds the friend's index in FriendFeed, which
     * getView uses to tag the delete button.
     */
    private void BuildFriendList()
    {
        for (int i = 0; i < FriendFeed.getItemCount(); i++)
        {
            DataFeedQuizItem _item = new DataFeedQuizItem();
            _item._gegner   = FriendFeed.getItem(i)._username;
            _item._avatar   = FriendFeed.getItem(i)._avatar;
            _item._gamewin  = FriendFeed.getItem(i)._userid;
            _item._ID       = i;
            _item._item_type= 30;

            QuizFeed.addItem(_item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_game, menu);
        return true;
    }


    /**
     * Closes the screen when GameData reports "-$OK$-"; any other result leaves it open.
     */
    public boolean GameDataFinished(String result) {

        if (result.equals("-$OK$-")) {
            finish();
        }

        return true;
    }


    public void onNewGameSearch (View view)
    {
        Intent intent = new Intent(this, NewGameSearchActivity.class);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK closes this screen; a cancelled search returns here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }




    public void onRandomGame (View view)
    {

        GameData gData = new GameData(NewGameActivity.this, NewGameActivity.class);
        gData.SetCallback(this);
        gData.StartNewRandomGame();



    }


    public void onComputerGame (View view)
    {
        GameData gData = new GameData(NewGameActivity.this, NewGameActivity.class);
        gData.SetCallback(this);
        // Starts a game against the fixed opponent name "Computergegner" through the same call
        // used for friends.
        gData.StartNewGame("Computergegner");
    }



    public void onInviteGame(View view)
    {

        // The user's own name from QuizApp is inserted into the invite text by String.format.
        String user_name = ((QuizApp) getApplication())._username;


        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = String.format(getString(R.string.new_game_invitetext), user_name);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name_title));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sharingIntent, "Einladen via"));
    }




    /**
     * Expects the tapped view's tag to be the DataFriendFeedItem set by getView. Clicks are
     * ignored while a deletion is pending.
     */
    public void ClickDeleteFriend (View v)
    {
        if (_delete_fiendID==0)
        {
            DataFriendFeedItem _item = (DataFriendFeedItem) v.getTag();
            _delete_fiendID = _item._userid;

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {


                    GameData gData = new GameData(NewGameActivity.this, NewGameActivity.class);
                    gData.SetCallback(CallbackRefreshList);
                    gData.DeleteFriend(String.valueOf(_delete_fiendID));

                    // Reset after the request starts, so a new deletion can be opened.
                    _delete_fiendID = 0;
                }
            });

            alertDialog.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    _delete_fiendID = 0;
                }
            });

            // Cancelling the dialog also resets the pending id; without this, no later delete
            // dialog could open.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    _delete_fiendID = 0;
                }
            });

            alertDialog.setMessage(String.format(getString(R.string.nga_friend_delete_msg),_item._username));

            alertDialog.setTitle(getString(R.string.nga_friend_delete));

            alertDialog.show();

        }

    }


    /**
     * Renders QuizFeed rows. For types 30, 40 and 50, convertView is replaced by a freshly
     * inflated view, since the types use different layouts.
     */
    class CustomListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public CustomListAdapter(NewGameActivity activity) {
            layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reports 0 rows while QuizFeed is null.
            return QuizFeed == null ? 0 : QuizFeed.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; row data is read from QuizFeed by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View listItem = convertView;
            final DataFeedQuizItem _item = QuizFeed.getItem(position);

            if(_item._item_type == 50)
            {
                // Menu rows reuse the overview item layout with its game fields blanked, showing
                // the row's _player1_name in the menu text view.
                listItem = layoutInflater.inflate(R.layout.activity_overview_screen_item, null);


                ImageView iv = (ImageView) listItem.findViewById(R.id.thumb);
                TextView tvPunkte = (TextView) listItem.findViewById(R.id.punkte);
                TextView tvRunde = (TextView) listItem.findViewById(R.id.runde);
                TextView tvZeit = (TextView) listItem.findViewById(R.id.zeit);
                TextView tvGegner = (TextView) listItem.findViewById(R.id.gegner);
                TextView tvMenu = (TextView) listItem.findViewById(R.id.menutext);


                iv.setImageResource(_item._item_image);
                tvPunkte.setText("");
                tvRunde.setText("");
                tvZeit.setText("");
                tvGegner.setText("");
                tvMenu.setText(_item._player1_name);
                tvMenu.setVisibility(View.VISIBLE);

            }

            if(_item._item_type == 30)
            {
                listItem = layoutInflater.inflate(R.layout.activity_overview_screen_item, null);


                ImageView iv = (ImageView) listItem.findViewById(R.id.thumb);
                TextView tvPunkte = (TextView) listItem.findViewById(R.id.punkte);
                TextView tvRunde = (TextView) listItem.findViewById(R.id.runde);
                TextView tvZeit = (TextView) listItem.findViewById(R.id.zeit);
                TextView tvGegner = (TextView) listItem.findViewById(R.id.gegner);

                Button  btnDelete = (Button)listItem.findViewById(R.id.deletebtn);


                // The avatar bitmap is built by Utils.getAvatar from the friend's avatar value.
                iv.setImageBitmap(Utils.getAvatar(_item._avatar, NewGameActivity.this));
                tvPunkte.setText("");
                tvRunde.setText("");
                tvZeit.setText("");
                tvGegner.setText(_item._gegner);
                btnDelete.setVisibility(View.VISIBLE);
                // The tag is the friend's feed item, looked up by the index in _ID;
                // ClickDeleteFriend reads it back.
                btnDelete.setTag(FriendFeed.getItem(_item._ID));
            }

            if(_item._item_type == 40)
            {
                listItem = layoutInflater.inflate(R.layout.activity_overview_screen_item_trenner, null);


                TextView tvLoggin = (TextView) listItem.findViewById(R.id.item_trenner_titel);
                tvLoggin.setText(_item._player1_name);

                ImageView btnTrenner = (ImageView) listItem.findViewById(R.id.item_trenner_close);
                // The header's close icon shows only when the item's _show_button is set.
                if (_item._show_button)
                    btnTrenner.setVisibility(View.VISIBLE);
                else
                    btnTrenner.setVisibility(View.GONE);



            }



            // For any other item type, convertView is returned unchanged and may be null.
            return listItem;
        }
    }

}
