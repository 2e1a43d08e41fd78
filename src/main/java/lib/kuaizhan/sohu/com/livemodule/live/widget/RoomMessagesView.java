/*
 * Shows a chat room's messages in a RecyclerView above a text input with a send button, and
 * reports sends, row taps and a bottom-bar hide request to a MessageViewListener. The constructors
 * only inflate the layout and find the views. The public no-argument init() creates the message
 * list, the adapter and the send click handler, so it must run before addMessage is called.
 * addMessage does not notify the adapter, so callers follow it with refresh or refreshSelectLast
 * to redraw. Each row is drawn from the message's type code as a text, like, join, leave or
 * host-left line.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

/**
 * 聊天室消息列表
 */

public class RoomMessagesView extends RelativeLayout {
    private RecyclerView listview;
    private EditText editview;
    private TextView sendBtn;
    private View sendContainer;
    /**
     * Null until init() runs. The adapter holds this same list object, so messages added here
     * appear once the adapter is notified.
     */
    public List<EMMessage> messageList;
    private ListAdapter adapter;
    private MessageViewListener messageViewListener;
    /**
     * Assigned after the private init in each constructor; the two-argument constructor reaches it
     * through the three-argument one. Used by the send handler to build the empty-input toast.
     */
    private Context mContext;

    public RoomMessagesView(Context context) {
        super(context);
        init(context, null);
        mContext = context;
    }

    public RoomMessagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomMessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        // With a non-null root, this two-argument inflate attaches the layout's views as children
        // of this view.
        LayoutInflater.from(context).inflate(R.layout.widget_room_messages, this);
        listview = findViewById(R.id.listview);
        editview = findViewById(R.id.edit_text);
        sendBtn = findViewById(R.id.btn_send);
        sendContainer = findViewById(R.id.container_send);


    }

    public EditText getInputView() {
        return editview;
    }

    /**
     * Calling this again replaces the list and the adapter, so any earlier messages are dropped.
     */
    public void init() {

        messageList = new ArrayList<>();
        adapter = new ListAdapter(getContext(), messageList);
        listview.setLayoutManager(new LinearLayoutManager(getContext()));
        listview.setAdapter(adapter);

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, not even the empty-input toast.
                if (messageViewListener!=null){
                    // For empty input, only a toast is shown, and the input stays open.
                    if(TextUtils.isEmpty(editview.getText())){
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.live_input_is_null),Toast.LENGTH_SHORT).show();
                    }else {
                        // The text is sent, then the field is cleared, the input is hidden, and
                        // the bottom bar is asked to hide, in that order.
                        messageViewListener.onMessageSend(editview.getText().toString());
                        editview.setText("");
                        setShowInputView(false);
                        if (messageViewListener!=null){
                            messageViewListener.onHiderBottomBar();
                        }

                    }
                }

            }
        });
    }

    /**
     * INVISIBLE keeps the container's space in the layout. The keyboard is hidden 200 ms later
     * through a post on the edit text.
     */
    public void setShowInputView(boolean value) {
        if (value) {
            sendContainer.setVisibility(VISIBLE);

        } else {
            sendContainer.setVisibility(INVISIBLE);
            editview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveUtils.hideKeyboard(editview);
                }
            }, 200);

        }
    }

    public void setMessageViewListener(MessageViewListener messageViewListener) {
        this.messageViewListener = messageViewListener;
    }

    /**
     * Null messages are ignored. When the 2001st message is added, index 0 is removed, so the list
     * never holds more than 2000. Calling this before init() throws, because messageList is still
     * null.
     */
    public void addMessage(EMMessage msg) {
        if(msg == null){
            return;
        }
        messageList.add(msg);
        if (messageList.size() > 2000) {
            messageList.remove(0);
        }
    }

    /**
     * Works before init() because of the null check. Like addMessage, it does not redraw the list.
     */
    public void clearMessage()
    {
        if (messageList!=null)
        messageList.clear();
    }

    /**
     * Redraws all rows without scrolling. Does nothing before init() creates the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Redraws every row and then scrolls smoothly to the last one. With 10 messages it scrolls to
     * position 9. With none it only redraws, as there is no row to scroll to.
     */
    public void refreshSelectLast() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Logs the row count at error level on every call.
            LogUtils.e("RoomMessageView", String.valueOf(adapter.getItemCount()));
            if (adapter.getItemCount() > 0) {
                listview.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Caches the name, content and heart views of one row, so binding does not search the row
     * again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView content;
        ImageView like;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            content = itemView.findViewById(R.id.content);
            like = itemView.findViewById(R.id.like);
        }
    }

    /**
     * The five heart drawables are loaded once here and reused on every bind.
     */
    private class ListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private final Context context;
        List<EMMessage> messages;
       Drawable color1;
        Drawable color2;
        Drawable color3;
        Drawable color4;
        Drawable color5;
        Drawable[]drawables;

        public ListAdapter(Context context, List<EMMessage> messages) {
            this.context = context;
            this.messages = messages;
             color1 = context.getResources().getDrawable(R.drawable.ic_live_heart_s1);
             color2 = context.getResources().getDrawable(R.drawable.ic_live_heart_s2);
             color3 = context.getResources().getDrawable(R.drawable.ic_live_heart_s3);
             color4 = context.getResources().getDrawable(R.drawable.ic_live_heart_s4);
             color5 = context.getResources().getDrawable(R.drawable.ic_live_heart_s5);
            drawables= new Drawable[]{color1,color2,color3,color4,color5};

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_room_msgs_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final EMMessage message = messages.get(position);
            try {
                String nickyName = message.getLive_Message_Sender_Nickname();
                // Type codes "1" to "5" map to 0 to 4. Case "5" falls into default, which only
                // breaks, so it still yields 4. Any other code leaves -1, and the row keeps
                // whatever a recycled view last showed. A null code throws inside the try.
                String typeFlag = message.getLive_Message_Type();
                //1 文字消息，2 点赞，3 加入直播间，4 退出直播间，5 主播离开
                 int type = -1;
                switch (typeFlag) {
                    case "1":
                        type = 0;
                        break;
                    case "2":
                        type = 1;
                        break;
                    case "3":
                        type = 2;
                        break;
                    case "4":
                        type = 3;
                        break;
                    case "5":
                        type = 4;
                    default:
                        break;
                }

                switch (type) {
                    case 0:
                            holder.like.setVisibility(View.INVISIBLE);
                            // A text row puts a colon after the name, so nickname "A" shows as
                            // "A:" beside the content.
                            holder.name.setText(nickyName+":");
                            holder.content.setText(message.getContent());
                        break;
                    case 1:
                        holder.like.setVisibility(View.VISIBLE);
                        // The index is 0 to 4, one of the five hearts. A new colour is
                        // picked on every bind, so a row may change colour when it is rebound.
                        holder.like.setImageDrawable(drawables[new Random().nextInt(drawables.length)]);
                        holder.name.setText(nickyName);
                        holder.content.setText(context.getResources().getString(R.string.live_chat_room_like));
                        break;
                    case 2:
                        holder.like.setVisibility(View.INVISIBLE);
                        holder.name.setText(nickyName);
                        holder.content.setText("加入了直播间");
                        break;
                    case 3:
                        holder.like.setVisibility(View.INVISIBLE);
                        holder.name.setText(nickyName);
                        holder.content.setText("退出了直播间");
                        break;
                    case 4:
                        holder.like.setVisibility(View.INVISIBLE);
                        holder.name.setText(nickyName);
                        holder.content.setText("主播离开了直播间");
                        break;
                    default:
                        break;
                }

                // A new listener is set on each bind and captures this position's message, so a
                // tap reports the message the row currently shows.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(messageViewListener!=null){
                            messageViewListener.onItemClickListener(message);
                        }

                    }
                });
            } catch (Exception e) {
                // Any exception stops the bind and is printed; the row keeps any views already
                // set.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list live, so the count includes messages added since the last
            // notify.
            return messages.size();
        }


        /**
         * Called by the outer refresh; redraws every row.
         */
        private void refresh() {
            this.notifyDataSetChanged();
        }
    }


    /**
     * 发送消息、点击消息条目、隐藏底栏的回调
     */
    public interface MessageViewListener {
        /**
         * Receives the input text, which is never empty when this is called, since empty input
         * only raises a toast.
         */
        void onMessageSend(String content);
        void onItemClickListener(EMMessage message);
        /**
         * Called right after each successful send, once the input has been hidden.
         */
        void onHiderBottomBar();
    }


}
