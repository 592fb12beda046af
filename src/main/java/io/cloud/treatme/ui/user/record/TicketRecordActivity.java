/*
 * Shows a paged list of ticket records as an expandable list, where each group is one record and
 * its children are the users who claimed from it. setupData builds the list and adapter and starts
 * the first request; the refresh and load-more callbacks then call network with a flag of 1 or 2.
 * The handler receives each response, branches on msg.what to replace or append rows in
 * listRecord, and refreshes the adapter. currentIndex is the page number shared by the callbacks,
 * network and the handler.
 */
package io.cloud.treatme.ui.user.record;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import io.cloud.treatme.R;
import io.cloud.treatme.bean.TicketRecordBean;
import io.cloud.treatme.bean.UserSimpleBean;
import io.cloud.treatme.bean.json.TicketRecordJsonBean;
import io.cloud.treatme.ui.BaseActivity;
import io.cloud.treatme.ui.view.ProgressNetowrk;
import io.cloud.treatme.ui.view.XExpandView;
import io.cloud.treatme.utils.NetworkCore;
import io.cloud.treatme.utils.StaticMethod;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TicketRecordActivity extends BaseActivity {

	/**
	 * Expandable list that also provides the pull-to-refresh and load-more callbacks registered in
	 * setupData.
	 */
	private XExpandView listview;
	private TicketRecordAdapter adapter;
	private ProgressNetowrk progressNetowrk;
	/**
	 * Backing rows for the adapter; a refresh replaces them and a load-more appends to them.
	 */
	private ArrayList<TicketRecordBean> listRecord;
	/**
	 * 1-based page number sent as pageNum; onRefresh resets it and onLoadMore advances it.
	 */
	private int currentIndex = 1;
	/**
	 * Runs on the thread that created the activity, so listRecord and the views are only touched
	 * there. A negative msg.what is a failure, 1 is a refresh and any other value is a load-more.
	 */
	private Handler	handler = new Handler(){
		public void handleMessage(Message msg) {
			// The loading dialog only covers the first request; nulling it lets later responses
			// skip it.
			if(progressNetowrk!=null){progressNetowrk.dismiss();progressNetowrk=null;}
			// Both indicators are stopped whatever kind of request this was, so neither stays
			// spinning.
			listview.stopLoadMore();
			listview.stopRefresh();
			doLogMsg("+++++"+msg.obj);
			if(msg.what<0){
				// A failed load-more gives its page back, so the next one asks for it again.
				if(currentIndex>1)currentIndex--;
				doShowMesage("网络异常，请重试！",isActivityRunning);
			}else{
				// When checkTokenTimeout reports true, the response is dropped here without
				// touching the list.
				if(checkTokenTimeout(msg.obj))return;
				TicketRecordJsonBean recordBean = JSON.parseObject( msg.obj + "" ,TicketRecordJsonBean.class);
				if(recordBean!=null){
					if(TextUtils.equals(recordBean.status, "success")){
						if(msg.what==1){
							listRecord.clear();
							if(recordBean.params.ticketVOs!=null)listRecord.addAll(recordBean.params.ticketVOs);
							// A refresh attaches the adapter again before notifying it.
							listview.setAdapter(adapter);
						}else{
							// An empty page ends paging and returns before notifyDataSetChanged,
							// because the list has not changed.
							if(recordBean.params.ticketVOs==null||recordBean.params.ticketVOs.isEmpty()){
								listview.setNotMore();
								return;
							}else{
								listRecord.addAll(recordBean.params.ticketVOs);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						doShowMesage(recordBean.msg, isActivityRunning);
					}
				}
			}
		}
	};
	/**
	 * Set in onResume and cleared in onPause; each message call passes it to doShowMesage.
	 */
	private boolean isActivityRunning = true;
	
	@Override
	protected void setupUi() {
		setContentView(R.layout.activity_ticket_record);
		doSetTitle(R.id.ticket_record_title_include, R.string.my_help);
		listview = (XExpandView) findViewById(R.id.tiket_record_expand_listview);
		listview.setGroupIndicator(null);
	}

	@Override
	protected void setupData() {
		// Resets paging so the first request asks for page 1.
		currentIndex = 1;
		progressNetowrk = new ProgressNetowrk(this,0);
		listRecord = new ArrayList<TicketRecordBean>();
		adapter = new TicketRecordAdapter();
		network(1);
		listview.setXListViewListener(new io.cloud.treatme.ui.view.XExpandView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				currentIndex = 1;
				network(1);
			}
			
			@Override
			public void onLoadMore() {
				// The first page holds up to 9 rows. With 5 rows, for example, there can be no
				// second page, so paging ends without a request; with 9 rows, currentIndex goes to
				// 2 and page 2 is fetched.
				if(listRecord.size()<9){
					listview.stopLoadMore();
					listview.setNotMore();
				}else{
					currentIndex++;
					network(2);
				}
			}
		});
	}


	/**
	 * 获得交易记录
	 * @param falg 1 to refresh the list, 2 to load the next page
	 */
	private void network(int falg){
		// Each request sends the page number and a page size of 9, which matches the 9-row
		// threshold in onLoadMore.
		CopyOnWriteArrayList<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", "xxoo"));
		params.add(new BasicNameValuePair("pageNum", ""+currentIndex));
		params.add(new BasicNameValuePair("pageSize", 9+""));
		NetworkCore.doPost("ticket/findTicketByStatus", params, handler, falg,userInfo.id);
	}
	
	
	/**
	 * Groups are the rows of listRecord and children are each row's ticketInfoVOs. It reads
	 * listRecord directly, so the handler's notifyDataSetChanged is what keeps it in step.
	 */
	private class TicketRecordAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return listRecord.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The children of a group are the claim records in ticketInfoVOs (none when it is null).
			return listRecord.get(groupPosition).ticketInfoVOs==null?0:listRecord.get(groupPosition).ticketInfoVOs.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listRecord.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Only called for positions below getChildrenCount, which is 0 when ticketInfoVOs is
			// null, so the list is present here.
			return listRecord.get(groupPosition).ticketInfoVOs.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TicketRecordViewHolder holder;
			// Inflates a group row once and caches its views in a holder tag, so recycled rows
			// skip findViewById.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_ticket_record_title, null);
				holder = new TicketRecordViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.ticket_record_title_tv);
				holder.tvDate = (TextView) convertView.findViewById(R.id.ticket_record_date_tv);
				holder.tvContent = (TextView) convertView.findViewById(R.id.ticket_record_content_tv);
				holder.ivArrow = (ImageView) convertView.findViewById(R.id.ticket_record_arrow_iv);
				holder.tvTotal = (TextView) convertView.findViewById(R.id.ticket_record_total_tv);
				holder.viewLine =  convertView.findViewById(R.id.ticket_record_line_view);
				convertView.setTag(holder);
			}else{
				holder = ((TicketRecordViewHolder) convertView.getTag());
			}
			TicketRecordBean info = listRecord.get(groupPosition);
			holder.tvTitle.setText(info.title);
			String type = "粮票";
			// A type of 3 is labelled 粮补; every other type keeps the 粮票 label.
			if(info.type==3)
				type = "粮补";
			
			holder.tvContent.setText(String.format(
					"%s%s%s%s%s%s"
					, ""+info.num,getString(R.string.piece)
					,""+type,getString(R.string.total)
					,""+StaticMethod.getNumber(info.totalAmount),getString(R.string.yuan)));
			
			holder.tvDate.setText(StaticMethod.getDateMMDDHHmm(info.createDate));
			
			// Expanded and collapsed states set every varying view, so a recycled row never keeps
			// the other state's look.
			if(isExpanded){
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.ivArrow.setImageResource(R.drawable.icon_arrow_up);
				holder.tvTotal.setVisibility(View.VISIBLE);
				ArrayList<UserSimpleBean> current = info.ticketInfoVOs;
				if(current==null||current.isEmpty()){
					holder.tvTotal.setText(String.format(
							"%s%s%s%s%s%s"
							, ""+info.num,getString(R.string.piece)
							,""+type,getString(R.string.total)
							,""+StaticMethod.getNumber(info.totalAmount),getString(R.string.yuan)));
				}else{
					// Sums the claimed amounts to show progress against the record. For example,
					// two claims on a record of 5 tickets give 已领取2/5, followed by the summed
					// amount over totalAmount.
					double total = 0;
					for(UserSimpleBean b:current)total+=b.amount;
					String	s = "已领取"+current.size()+"/"+info.num+"，共"+StaticMethod.getNumber(total)+"/"+StaticMethod.getNumber(info.totalAmount)+"元";
					holder.tvTotal.setText(s);
				}
			}else{
				holder.viewLine.setVisibility(View.INVISIBLE);
				holder.tvTotal.setVisibility(View.GONE);
				holder.ivArrow.setImageResource(R.drawable.icon_arrow_down);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			TicketRecordUserViewHolder holder;
			// Same holder caching as getGroupView, using the child layout.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_ticket_record_user, null);
				holder = new TicketRecordUserViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.ticket_record_user_name_tv);
				holder.tvTime = (TextView) convertView.findViewById(R.id.ticket_record_user_time_tv);
				holder.tvValue = (TextView) convertView.findViewById(R.id.ticket_record_user_value_tv);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ticket_record_user_iv);
				convertView.setTag(holder);
			}else{
				holder = ((TicketRecordUserViewHolder) convertView.getTag());
			}
			
			String nick_name = listRecord.get(groupPosition).ticketInfoVOs.get(childPosition).nickName;
			if(TextUtils.equals(nick_name, "")||TextUtils.equals(nick_name, null)){
				// No nickname: show the phone number with its middle digits masked
				StringBuilder sb = new StringBuilder();
				sb.append(listRecord.get(groupPosition).ticketInfoVOs.get(childPosition).cellPhone);
				// Characters 3 to 6 are replaced by four asterisks, so 12345678901 becomes
				// 123****8901.
				String  phoneName = sb.replace(3, 7, "****").toString();
				holder.tvName.setText(phoneName);
			}else{
				holder.tvName.setText(listRecord.get(groupPosition).ticketInfoVOs.get(childPosition).nickName);
			}
			
			holder.tvTime.setText(StaticMethod.getDateMMDDHHmm(listRecord.get(groupPosition).ticketInfoVOs.get(childPosition).createDate));
			holder.tvValue.setText(String.format("%s%s", ""+StaticMethod.getNumber(listRecord.get(groupPosition).ticketInfoVOs.get(childPosition).amount),getString(R.string.yuan)));
			// displayImg loads the claimant's portrait from portraitUrl into the recycled
			// ImageView.
			displayImg(holder.ivHead, listRecord.get(groupPosition).ticketInfoVOs.get(childPosition).portraitUrl);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are display-only and cannot be selected.
			return false;
		}
		
		/**
		 * Caches the group row's views; viewLine and tvTotal are shown only when the group is
		 * expanded.
		 */
		private class TicketRecordViewHolder{
			private TextView tvTitle,tvDate,tvContent,tvTotal;
			private ImageView ivArrow;
			private View viewLine;
		}
		
		private class TicketRecordUserViewHolder{
			private TextView tvName,tvTime,tvValue;
			private ImageView ivHead;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isActivityRunning = true;	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isActivityRunning = false;
	}
}
