/*
 * Relays data-change notifications to a FlowList by making it lay out its children again; the byte
 * constructor ignores its byte and acts like the other.
 */
package unnamed;

import android.database.DataSetObserver;

import com.galririx.ui.FlowList;

public final class FlowListDataObserver extends DataSetObserver
{
  private FlowList flowList;
  
  public FlowListDataObserver(FlowList paramFlowList)
  {
    this.flowList = paramFlowList;
  }
  
  public FlowListDataObserver(FlowList paramFlowList, byte paramByte)
  {
    this(paramFlowList);
  }
  
  public final void onChanged() {
    FlowList.layoutChildren(this.flowList);
  }
}
