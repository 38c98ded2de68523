/*
 * Feeds ShareNotification messages to a list view, one TableLayout row per message showing sender,
 * body, time and attachment count. The list is kept sorted in the messages' natural order:
 * notifyDataSetChanged sorts it in place before notifying, and both the constructor and
 * setMessages go through it. Rows are recycled through a MessageViewHolder kept in each row's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends BaseAdapter
{
  private Context context;
  private Logger2 log;
  /**
   * The caller's list, not a copy, so sorting rearranges it for the caller too.
   */
  private List messages;

  public MessageListAdapter(List paramList, Context paramContext)
  {
    Logger2 localLogger2 = Logger2.getInstance("UI." + MessageListAdapter.class.getSimpleName());
    this.log = localLogger2;
    localLogger2.info("Creating Adapter");
    this.messages = paramList;
    this.context = paramContext;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return this.messages.size();
  }

  public final ShareNotification getMessage(int paramInt)
  {
    return (ShareNotification)this.messages.get(paramInt);
  }

  @Override
  public Object getItem(int paramInt)
  {
    return getMessage(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    // Ids are positions, so a message's id changes when a re-sort moves it.
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ShareNotification localShareNotification = getMessage(paramInt);
    // A null message leaves the recycled view untouched and returns it as it is, which may be
    // null.
    if (localShareNotification != null)
    {
      MessageViewHolder localMessageViewHolder;
      // A recycled view is reused only if it carries a holder in its tag; otherwise a fresh row is
      // inflated and its holder is stored in the tag.
      if ((paramView != null) && (paramView.getTag() != null))
      {
        TableLayout localTableLayout = (TableLayout)paramView;
        paramView = localTableLayout;
        localMessageViewHolder = (MessageViewHolder)localTableLayout.getTag();
      }
      else
      {
        this.log.info("Creating message view. Message id: " + localShareNotification.getMessageId());
        TableLayout localTableLayout = (TableLayout)View.inflate(this.context, com.galririx.R.layout.message_item, null);
        localMessageViewHolder = new MessageViewHolder(this, (byte)0);
        localMessageViewHolder.senderView = ((TextView)localTableLayout.findViewById(com.galririx.R.id.emailFrom));
        localMessageViewHolder.bodyView = ((TextView)localTableLayout.findViewById(com.galririx.R.id.emailBody));
        localMessageViewHolder.timeView = ((TextView)localTableLayout.findViewById(com.galririx.R.id.emailTime));
        localMessageViewHolder.attachmentsView = ((TextView)localTableLayout.findViewById(com.galririx.R.id.emailAttachments));
        localTableLayout.setTag(localMessageViewHolder);
        paramView = localTableLayout;
      }
      String str1 = localShareNotification.getSenderEmail();
      // Prefer the sender's full name when any part of it is known
      String str2 = (!TextUtils.isEmpty(localShareNotification.getSenderFirstName())) || (!TextUtils.isEmpty(localShareNotification.getSenderLastName())) ? localShareNotification.getSenderFirstName() + " " + localShareNotification.getSenderLastName() : str1;
      // Trimming drops the space left by an empty name part, e.g. first "Ann" and last "" give
      // "Ann " and then "Ann".
      localMessageViewHolder.senderView.setText(str2.trim());
      localMessageViewHolder.bodyView.setText(ByteFormatter.formatBody(localShareNotification.getBody()));
      localMessageViewHolder.timeView.setText(ByteFormatter.formatTime(localShareNotification.getDate()));
      // Unread messages are shown in bold
      int i = 1;
      if (localShareNotification.isRead())
        i = 0;
      // Style 1 is Typeface.BOLD and 0 is NORMAL; the time and attachment views keep their style.
      localMessageViewHolder.senderView.setTypeface(Typeface.DEFAULT, i);
      localMessageViewHolder.bodyView.setTypeface(Typeface.DEFAULT, i);
      // The count is shown as a number only when it is positive; otherwise the view is GONE (8)
      // and takes no space.
      if (localShareNotification.getAttachmentCount() > 0)
      {
        localMessageViewHolder.attachmentsView.setVisibility(0);
        localMessageViewHolder.attachmentsView.setText("" + localShareNotification.getAttachmentCount());
      }
      else
      {
        localMessageViewHolder.attachmentsView.setVisibility(8);
      }
    }
    return paramView;
  }

  @Override
  public void notifyDataSetChanged()
  {
    // Collections.sort needs a mutable list of mutually comparable elements, and it reorders the
    // list before observers refresh.
    Collections.sort(this.messages);
    super.notifyDataSetChanged();
  }

  public final void setMessages(List paramList)
  {
    this.messages = paramList;
    notifyDataSetChanged();
  }
}
