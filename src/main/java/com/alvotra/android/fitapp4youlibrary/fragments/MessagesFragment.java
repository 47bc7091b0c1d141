/*
 * Lists the signed-in member's messages in a pull-to-refresh list and opens a tapped one in its
 * own screen. onCreateView binds the views; onActivityCreated starts a download only when a
 * security token is stored, otherwise it shows a not-logged-in notice. The downloader reports to
 * onTaskCompleted, which stores the list and switches the ViewFlipper between the list (child 1)
 * and the empty page (child 2). Tapping a message remembers its id, opens the overview for a
 * result and marks it read; onMessageMarked then updates statuses and the stored unread count, and
 * a 999 result removes that message.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.MessageOverviewActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.MessagesListViewAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnMessageMarked;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.MarkAsRead;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.MessagesDownloader;
import com.alvotra.android.fitapp4youlibrary.items.MessagesItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Messages Class.
 * The communication data between fitapp.4you-server and the client.
 * Messages View.
 */
public class MessagesFragment extends SherlockFragment implements ActionBar.OnNavigationListener,
		OnMessageMarked, OnTaskCompleted<ArrayList<MessagesItem>>  {
	private View                     mView;
	private Context                  mContext;
	/**
	 * Id of the message last opened, kept so onActivityResult knows which one to drop.
	 */
	private int                      mMessageIDHolder;
	private String                   mDataURLMessages;
	private SharedPreferences        mPrefs;
	private RelativeLayout           mNoMessageLayout;
	private TextView                 mNoMessagesTextView;
	private PullToRefreshListView    mMessagesListView;
	/**
	 * Null until the first successful download; onMessageMarked and onActivityResult both work on
	 * this list.
	 */
	private ArrayList<MessagesItem>  mMessageItems;
	private MessagesListViewAdapter  messageItemAdapter;
	private ViewFlipper 			 mViewFlipper;
	/**
	 * A new downloader is created for every download, including each pull-to-refresh.
	 */
	private MessagesDownloader.GetMessages mMessageDownloader;

    /**
     * Creates the view of this fragment.
     */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
		mView = inflater.inflate(R.layout.fragment_messages, container, false);
		mContext = getSherlockActivity();
		getSherlockActivity().getSupportActionBar().setTitle(
				getSherlockActivity().getResources().getString(R.string.menu_messages));

		// Load view resources.
		bindResources();
		return mView;
	}

	/**
	 * Load all views into properties.
	 */
	private void bindResources() {
		// Load data-url from the String.xml and shared preferences.
		mDataURLMessages    = getResources().getString( R.string.data_url_messages );
		mNoMessageLayout    = (RelativeLayout)     mView.findViewById(R.id.nomessageslayout);
		mNoMessagesTextView = (TextView)           mView.findViewById(R.id.nomessagetextview);
		mMessagesListView   = (PullToRefreshListView)mView.findViewById(R.id.messages_listview);
		mPrefs              = getSherlockActivity().getSharedPreferences( Constants.BDMConstant, Context.MODE_PRIVATE);
		mViewFlipper 		= (ViewFlipper)			   mView.findViewById(R.id.message_fragment_viewflipper);
	}//end: bindResources()

	/**
	 * Show the message list, or the empty page when there are no messages.
	 */
	private void initListView() {
		// An empty list, e.g. after the last message was removed in onActivityResult, shows the
		// empty page instead.
		if( mMessageItems.size() < 1 ) {
			mViewFlipper.setDisplayedChild( 2 );
		} else {
			mViewFlipper.setDisplayedChild( 1 );
			// A new adapter is built on each call, so the one onMessageMarked notifies always
			// wraps the current list.
			messageItemAdapter = new MessagesListViewAdapter( mContext, mMessageItems );
			mMessagesListView.setAdapter( messageItemAdapter );
			// Ends the indicator started by setRefreshing in download.
			mMessagesListView.onRefreshComplete();
			//Handle ListItem Click Event
			mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Reads the id stored on the row view under R.id.message_id; a row without
					// that tag would throw when unboxed.
					int messageid = (Integer) view.getTag(R.id.message_id);
					nextActivity( String.valueOf(messageid) );
				}
			});//End of onClickListener
	
			mMessagesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					download();
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The overview screen returns 999 to have the message opened last (mMessageIDHolder)
		// dropped from the list. Iterator.remove avoids ConcurrentModificationException while
		// looping. A recreated fragment has no list yet; its own download fetches it afresh.
		if (resultCode == 999 && mMessageItems != null) {
			Iterator<MessagesItem> i = mMessageItems.iterator();
			while (i.hasNext()) {
				MessagesItem item = i.next(); // must be called before you can call i.remove()
				if( item.getId() == mMessageIDHolder ) {
					i.remove();
				}
			}
			initListView();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mPrefs is already set, because onCreateView ran bindResources before this callback.
		if( !mPrefs.getString( Constants.SECURE_TOKEN , "" ).equals("") ) {
			download();
		} else {
			mNoMessagesTextView.setText( getResources().getString(R.string.notloggedin) );
			mMessagesListView.setVisibility( View.GONE );
			mNoMessageLayout.setVisibility( View.VISIBLE );
		}
	}
	
	private void download() {
		mMessageDownloader = new MessagesDownloader().new GetMessages();
		// Register as observer
		mMessageDownloader.registerObserver( this );
		// The base URL and the path with its query are passed separately; the query carries the
		// token and gym id, each an empty string when not stored.
		mMessageDownloader.execute( mContext.getResources().getString(R.string.base_url), mDataURLMessages + 
				"?SecurityToken=" + mPrefs.getString( Constants.SECURE_TOKEN , "" ) + 
				"&GymId="+ mPrefs.getString( Constants.GYM_ID , "" ));
		
		// Shows the refresh indicator; onRefreshComplete in initListView's non-empty branch or in
		// onTaskCompleted's error branch ends it.
		mMessagesListView.setRefreshing();
	}

	/**
	 * Show the overview screen of a message.
	 * @param message_ID The unique message id.
	 */
	private void nextActivity( String message_ID ) {
		// Stored before the overview opens, so the matching item can be removed when it returns.
		mMessageIDHolder = Integer.parseInt( message_ID );
		Intent intent = new Intent( getSherlockActivity().getApplicationContext(),
				MessageOverviewActivity.class );
		intent.putExtra( "messageID" , message_ID );
		// Request code 999; onActivityResult checks only the result code.
		startActivityForResult(intent, 999);
		// Runs alongside the opened screen; this fragment is passed as the OnMessageMarked
		// listener.
		new MarkAsRead( mContext, this).execute( message_ID );
	}////end: nextActivity()

	/**
	 * Handle here the action bar navigation item selection.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false reports the selection as not handled.
		return false;
	}

	@Override
	public void onMessageMarked(String markedMessageId) {
		// Example: marking "12" sets item 12 to read; if three other items are still unread, 3 is
		// stored as the unread count.
		int messageId = Integer.parseInt( markedMessageId );
		for ( MessagesItem item : mMessageItems) {
			if( item.getId() == messageId ) {
				item.setStatus( "read" );
			}
		}
		Integer newMessages = 0;
		for ( MessagesItem message : mMessageItems ) {
			if( message.getStatus().equals( "unread" ) ) {
				newMessages++;
			}
		}
		// commit writes synchronously before returning, so the count is saved when this method
		// ends.
		mPrefs.edit().putInt("com.alvotra.unreadmessages", newMessages).commit();
		
		// Redraws the list so the marked row shows its new status.
		mMessagesListView.getRefreshableView().invalidate();
		messageItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTaskCompleted(ArrayList<MessagesItem> items, Exception e) {
		// On failure the refresh ends and the empty page shows why.
		if( e == null ) {
			mMessageItems = items;
			initListView();
		} else {
			mMessagesListView.onRefreshComplete();
			mNoMessagesTextView.setText( mContext.getResources().getString(
					e instanceof IOException ? R.string.error_network : R.string.error_data ) );
			mViewFlipper.setDisplayedChild( 2 );
		}
	}
}//end: MessagesFragment
