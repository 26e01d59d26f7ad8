/*
 * Shows a playlist's tracks in a RecyclerView and builds each row's context menu. While attached
 * it binds AudioCacheService and listens for local cache broadcasts, and both redraw every row;
 * detaching undoes both. A row's status joins the current track's playback state with either a
 * live mark or its offline copy's state. Clicks and menus report the holder's adapter position at
 * the time of the event.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of an audio screen's playlist: each shows its track, whether it is the current one and
 * its offline copy's state, read from AudioCacheService. A long press opens the row's context
 * menu: the offline and playback entries its state allows (item id the row, group the action,
 * 11 to 19), then the screen's own entries.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

	public interface ItemClickListener {
		void onItemClick(int position);
	}

	public interface ContextMenuListener {
		void populateContextMenu(ContextMenu menu, int position);
	}

	/**
	 * Every entry uses order 0, so entries appear in the order they are added.
	 */
	static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	static final int GROUP_DOWNLOAD = 12;
	static final int GROUP_CANCEL_DOWNLOAD = 13;
	static final int GROUP_PLAY = 14;
	static final int GROUP_RESUME = 15;
	static final int GROUP_PAUSE = 16;
	static final int GROUP_STOP = 17;
	static final int GROUP_RESTART = 18;
	static final int GROUP_DELETE = 19;

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView status;

		ViewHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.track_row_title);
			status = (TextView) row.findViewById(R.id.track_row_status);
		}
	}

	private final Context context;
	private final ItemClickListener clickListener;
	private final ContextMenuListener menuListener;
	private final int rowLayoutId;
	private Playlist playlist;
	/**
	 * Null while unbound; getCacheItem then falls back to CacheItem.empty().
	 */
	private AudioCacheService cacheService;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			// Rows drawn before the connection had no cache state, so all of them are redrawn.
			notifyDataSetChanged();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	/** Any change of an offline copy redraws the rows. */
	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyDataSetChanged();
		}
	};

	public PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
			Playlist playlist, int rowLayoutId) {
		this.context = context;
		this.clickListener = clickListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public AudioItem getItem(int position) {
		// A null playlist or an out-of-range position, such as RecyclerView.NO_POSITION (-1),
		// gives null.
		return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// BIND_AUTO_CREATE starts the service if it is not running. Each attach binds and
		// registers once, and the matching detach must undo both.
		context.bindService(new Intent(context, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		final IntentFilter filter = new IntentFilter("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.STATUS_CHANGE");
		filter.addAction("com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.AudioCache.broadcast.DELETED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(cacheReceiver, filter);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
		context.unbindService(cacheConnection);
		// Cleared by hand because unbindService does not call onServiceDisconnected.
		cacheService = null;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(rowLayoutId, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, not bind time, so it follows moved rows; it
				// can be NO_POSITION (-1) during layout changes and is passed on as it is.
				clickListener.onItemClick(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				populateContextMenu(menu, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final AudioItem item = getItem(position);
		// Returns without touching the row's views.
		if (item == null)
			return;
		holder.title.setText(item.title);
		holder.title.setTypeface(null, isCurrent(position) ? Typeface.BOLD : Typeface.NORMAL);
		final StringBuilder status = new StringBuilder();
		// For the current track, Paused gives the paused text and any other state but Stopped
		// gives the playing text; Stopped adds nothing.
		if (isCurrent(position) && playlist.playbackState != AudioService.PlaybackState.Stopped)
			status.append(context.getString(playlist.playbackState == AudioService.PlaybackState.Paused
					? R.string.track_status_paused : R.string.track_status_playing));
		// Live streams never show offline state.
		if (item.trackType.isLiveStream()) {
			append(status, R.string.track_status_live);
		} else {
			final CacheItem cacheItem = getCacheItem(item);
			// Cached wins over downloading or queued, which wins over error. For example, a
			// current paused cached track shows the paused text, then " · ", then the offline
			// text.
			if (cacheItem.cached)
				append(status, R.string.track_status_offline);
			else if (cacheItem.state == CacheItem.CacheState.DOWNLOADING || cacheItem.state == CacheItem.CacheState.QUEUED)
				append(status, R.string.track_status_downloading);
			else if (cacheItem.state == CacheItem.CacheState.ERROR)
				append(status, R.string.track_status_error);
		}
		holder.status.setText(status);
		// An empty status hides the view, so the row shows only its title.
		holder.status.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void append(StringBuilder status, int textId) {
		// The separator goes only between parts, never before the first.
		if (status.length() > 0)
			status.append(" · ");
		status.append(context.getString(textId));
	}

	private boolean isCurrent(int position) {
		return playlist.isCurrentIndex(position);
	}

	private CacheItem getCacheItem(AudioItem item) {
		return cacheService != null && cacheService.contains(item.uri) ? cacheService.getItem(item.uri) : CacheItem.empty();
	}

	/** The entries that the row's offline copy and playback state allow, then the screen's own. */
	void populateContextMenu(ContextMenu menu, int position) {
		final AudioItem item = getItem(position);
		if (item != null) {
			final CacheItem cacheItem = getCacheItem(item);
			// A queued download counts as downloading, for both the cancel entry and hiding the
			// download entries.
			final boolean downloading = cacheItem.state == CacheItem.CacheState.DOWNLOADING
					|| cacheItem.state == CacheItem.CacheState.QUEUED;
			if (item.isCacheable() && !item.trackType.isLiveStream() && !cacheItem.cached && !downloading) {
				menu.add(GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
			}
			if (downloading)
				menu.add(GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
			// Rows other than the current one count as Stopped, so they offer only Play.
			final AudioService.PlaybackState state = isCurrent(position) ? playlist.playbackState : AudioService.PlaybackState.Stopped;
			// Paused gives Resume, Stop and Restart; Playing gives Pause, Stop and Restart;
			// Preparing gives only Stop and Restart; Stopped gives Play.
			if (state == AudioService.PlaybackState.Paused) {
				menu.add(GROUP_RESUME, position, 0, R.string.audio_context_menu_resume);
			} else if (state != AudioService.PlaybackState.Playing && state != AudioService.PlaybackState.Preparing) {
				menu.add(GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
			}
			if (state == AudioService.PlaybackState.Playing)
				menu.add(GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
			if (state != AudioService.PlaybackState.Stopped) {
				menu.add(GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
				menu.add(GROUP_RESTART, position, 0, R.string.audio_context_menu_restart);
			}
			if (cacheItem.cached)
				menu.add(GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
		}
		// The screen's entries are added even when the position has no item, for example -1.
		menuListener.populateContextMenu(menu, position);
	}
}
