/*
 * Shows feedback attachments as rows that are either an image thumbnail or a recorded audio clip,
 * chosen by each entity's type code. Images load through Glide into a center-cropped view. Tapping
 * an audio row starts a playing animation, notifies the OnAudioClickListener, and stops the
 * animation after the clip's length in seconds. Both row kinds have a cancel icon that reports the
 * row position to the OnRemoveListener, which is responsible for removing the item from the list.
 */
package com.valteza.teacher.adapter3;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.FeedBackFileEntity;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private List<FeedBackFileEntity> items;
    private Context context;
    private OnRemoveListener removeListener;
    private OnAudioClickListener audioClickListener;
    /**
     * Holds the audio layout of the most recently bound audio row, since each audio bind
     * overwrites it.
     */
    private RelativeLayout recordLayout;
    /**
     * Type codes compared against FeedBackFileEntity.getType(). Any other value leaves the row's
     * visibility and handlers as the recycled view had them.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_AUDIO = 1;

    public FeedbackAdapter(BaseActivity context, List<FeedBackFileEntity> items, OnRemoveListener mRemoveBitmap) {
        this.context = context;
        this.items = items;
        removeListener = mRemoveBitmap;
    }


    @Override
    public FeedBackFileEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public RelativeLayout getRecordLayout() {
        return recordLayout;
    }

    public void setAudioClickListener(OnAudioClickListener onAudioClickListner) {
        this.audioClickListener = onAudioClickListner;
    }

    public void setRecordLayout(RelativeLayout recordLayout) {
        this.recordLayout = recordLayout;
    }

    @Override
    public int getCount() {
        // Always equal to items.size(), because a size is never negative.
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedBackFileEntity item = getItem(position);
        FeedbackViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.add_bitmap_layout, null);
            holder = new FeedbackViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
        }
        // Binding runs on every call, so visibility and click handlers are reset for whichever
        // item the recycled view now shows.
        holder.bind(item, position);
        return convertView;
    }

    class FeedbackViewHolder {

        private ImageView voiceCancelView;
        private TextView recordSizeView;
        private RelativeLayout recordLayout;
        private ImageView cancelView;
        private ImageView photoView;
        private RelativeLayout pictureLayout;
        private ImageView voiceIcon;

        public FeedbackViewHolder(View contentView) {
            pictureLayout = (RelativeLayout) contentView.findViewById(R.id.chart_picture_layout);
            photoView = (ImageView) contentView.findViewById(R.id.me_feedback_photo);
            cancelView = (ImageView) contentView.findViewById(R.id.me_feedback_cancel);
            recordLayout = (RelativeLayout) contentView.findViewById(R.id.chart_record_layout);
            recordSizeView = (TextView) contentView.findViewById(R.id.me_feedback_record_size);
            voiceCancelView = ((ImageView) contentView.findViewById(R.id.me_feedback_voice_cancel));
            voiceIcon = (ImageView) contentView.findViewById(R.id.audio_voice_icon);
        }

        public void bind(final FeedBackFileEntity item, final int position) {
            if (item.getType() == TYPE_IMAGE) {
                pictureLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
                // Glide ties the load to the adapter's context. Loading into the same ImageView
                // replaces any earlier request made for a recycled view.
                com.bumptech.glide.Glide.with(context).load(item.getUrl()).centerCrop().crossFade().into(photoView);
                // A fresh listener on each bind captures this row's position for removal.
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (removeListener != null) {
                            removeListener.onRemove(position);
                        }
                    }
                });
            } else if (item.getType() == TYPE_AUDIO) {
                pictureLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);
                // Calls the adapter's setter, not the holder's field, so getRecordLayout returns
                // this row's layout until another audio row is bound.
                setRecordLayout(recordLayout);
                // Shows the clip length followed by a space and a double quote mark, for example
                // "12 \"".
                recordSizeView.setText(item.getWhenLong() + " \"");
                // With no remove listener the audio cancel icon is hidden. When a listener exists,
                // this code does not make the icon visible again.
                if (removeListener == null) {
                    voiceCancelView.setVisibility(View.GONE);
                }
                voiceCancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (removeListener != null) {
                            removeListener.onRemove(position);
                        }
                    }
                });
                // getWhenLong is a string of seconds. For example, "12" gives 12000 ms, which is
                // the delay before the animation stops.
                final long duration = Integer.parseInt(item.getWhenLong()) * 1000;
                recordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //播放动画效果
                        voiceIcon.setImageResource(R.drawable.playing_audio_anim);
                        // The resource is an animation list, so after it is set, getDrawable
                        // returns the AnimationDrawable to start.
                        final AnimationDrawable drawable = (AnimationDrawable) voiceIcon.getDrawable();
                        drawable.start();
                        if (audioClickListener != null) {
                            audioClickListener.onAudioClick(item);
                        }
                        // The Handler is created on the thread handling the click, so stop runs
                        // there once the clip's duration has passed. The stop is timed and not
                        // tied to actual playback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawable.stop();
                            }
                        }, duration);
                    }
                });
            }
        }
    }

    /**
     * Receives the adapter position whose cancel icon was tapped. Removing the item and refreshing
     * the list are left to the implementer.
     */
    public interface OnRemoveListener {
        void onRemove(int position);
    }

    /**
     * Receives the audio entity of the tapped row so the implementer can play it.
     */
    public interface OnAudioClickListener {
        void onAudioClick(FeedBackFileEntity fileEntity);
    }
}
