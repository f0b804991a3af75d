/*
 * Shows a scrolling column of titles, filled in when DataService.getMediaList answers for the
 * given video id, so the dialog may open empty and fill later. A tap opens JGLittleVideoActivity
 * on a RELATE page holding only the tapped video, then closes the dialog.
 */
package cn.jiguang.vaas.content.relate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** The videos related to one video; picking one plays it on a RELATE page. */
public class RelateDialog extends Dialog {

    private final LinearLayout list;

    public RelateDialog(final Activity activity, String videoId) {
        super(activity);
        ScrollView scrollView = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        setContentView(scrollView);
        DataService.instance.getMediaList(videoId, new ResponseCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList mediaList) {
                // Null data leaves the dialog open with no rows.
                if (mediaList.getData() == null) {
                    return;
                }
                // 12 dp in pixels, used as padding on every side of each row.
                int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
                for (final MediaInfo media : mediaList.getData()) {
                    TextView item = new TextView(activity);
                    item.setPadding(pad, pad, pad, pad);
                    item.setText(media.getTitle());
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new page is handed a one-item list holding just the tapped
                            // video, whose id is also set as the current one.
                            List<MediaInfo> one = new ArrayList<>();
                            one.add(media);
                            JGLittleVideoActivity.start(activity, new LittlePageConfig()
                                    .setLittleType(JGLittleType.RELATE).setNowVideoId(media.getVideo_id()).setMediaList(one));
                            // Closing after the start call returns, so the dialog does not stay
                            // over the new page.
                            dismiss();
                        }
                    });
                    list.addView(item);
                }
            }

            // Failures leave the list empty and show no message.
            @Override
            public void onError(int code, String message, String detail) {
            }
        });
    }

    /**
     * Same as setOnDismissListener.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }
}
