/*
 * Backs a ListView of bookings: each row shows the other party's photo, a skill, person and
 * location line, the start date, and either a localized status label or accept/reject buttons.
 * getView inflates a row, fills the shared holder from it and lets initStatus choose the status
 * display. For an unconfirmed booking seen by the trainer side, initStatus wires both buttons to
 * this adapter and tags them with the row position. onClick sends the chosen status through
 * APIManager.updateBooking. On success it updates the booking in place and redraws the list, and
 * when a TrainerHomeFragment was given it also asks that fragment to reload.
 */
package com.valterel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.application.FitiApplication;
import com.valterel.homepage.trainer.TrainerHomeFragment;
import com.valterel.managers.APIManager;
import com.valterel.models.Booking;
import com.valterel.models.BookingEntity;
import com.valterel.models.SkillUtils;
import com.valterel.utils.DateUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is its own click listener, so one listener serves the accept and reject buttons of
 * every row; each button's tag tells which row was clicked.
 */
public class BookingAdapter extends BaseAdapter implements View.OnClickListener{
	enum StatusType{
		UNCONFIRMED,
		CONFIRMED,
		REJECTED,
		CANCELLED,
		SKIPPED,
		WITHDRAWN,
		EXPIRED,
		COMPLETED,
		INPROGRESS,
		PEDNDING,
		PAID,
		NONE
	}
	class ViewHolder{
		CircleImageView img;
		TextView dateText;
		TextView statusTV;
		TextView bookingContentTV;
		ImageButton acceptButton;
		ImageButton rejectButton;
	}
	/**
	 * One holder instance serves all rows: getView refills every field from the freshly inflated
	 * row before use, so it only describes the row being built at that moment.
	 */
	private ViewHolder holder = new ViewHolder();
	private Context context;
	/**
	 * Set only by the BookingEntity constructor; the fragment constructor leaves it null.
	 */
	public List<BookingEntity> newListData;
	/**
	 * True for the trainee side: rows then show the trainer and never offer accept/reject buttons.
	 */
	private boolean isTrainee = false;
	public	List<Booking> listData;
	/**
	 * Null unless the fragment constructor was used; onClick only triggers a reload when it is
	 * set.
	 */
	private TrainerHomeFragment trainerHomeFragment;
	/**
	 * This constructor stores the list in newListData and fills listData with the same bookings,
	 * read as Booking. isTrainee true shows each booking's trainer, false
	 * shows its trainee.
	 */
	public BookingAdapter( Context context, List<BookingEntity> listData,boolean isTrainee) {
		super();
		this.context = context;
		this.newListData = listData;
		this.listData = APIManager.getInstance().generateBookingList(listData);
		this.isTrainee = isTrainee;
	}
	/**
	 * Uses the given Booking list directly, with no conversion, and keeps the fragment so that a
	 * successful status change can refresh it.
	 */
	public BookingAdapter(TrainerHomeFragment fragment, Context context, List<Booking> listData,boolean isTrainee) {
		super();
		trainerHomeFragment = fragment;
		this.context = context;
		this.listData = listData;
		this.isTrainee = isTrainee;
	}
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Booking getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call rather than reusing convertView.
		convertView = View.inflate(context, R.layout.item_booking_recode, null);
		initHolder(holder, convertView);
		Booking booking = getItem(position);
		// The trainee sees the trainer and the trainer sees the trainee; a photo loads only for a
		// non-empty profile URL, and NO_CACHE makes Picasso skip its memory cache for it.
		if(isTrainee){
			if(booking.getTrainer()!=null){
				if(booking.getTrainer().getProfile()!=null&&!booking.getTrainer().getProfile().isEmpty()){
					Picasso.with(context).load(booking.getTrainer().getProfile()).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img);
				}
			}
			if(booking.getTrainer()!=null){
				holder.bookingContentTV.setText(context.getString(R.string.skill_with_person_at_location,SkillUtils.localizedName(booking.getSkill()),
						booking.getTrainer().getName(),
						booking.getLocation()));
			}
		}
		else{
			if(booking.getTrainee()!=null){
				if(booking.getTrainee().getProfile()!=null&&!booking.getTrainee().getProfile().isEmpty()){
					Picasso.with(context).load(booking.getTrainee().getProfile()).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img);
				}
			}
			// Unlike the trainee branch, this one also needs a skill before it fills the text;
			// otherwise the content view keeps the text from the layout.
			if(booking.getSkill()!=null&&booking.getTrainee()!=null){
				holder.bookingContentTV.setText(context.getString(R.string.skill_with_person_at_location,
						SkillUtils.localizedName(booking.getSkill()),
						booking.getTrainee().getName(),booking.getLocation()));
			}
		}
		// The date pattern comes from DateUtils.FormatType.format3; with no start time the date
		// view keeps its layout text.
		SimpleDateFormat sdFormatDate = new SimpleDateFormat(DateUtils.FormatType.format3.getText());
		if(booking.getStartTime()!=null){
			holder.dateText.setText(sdFormatDate.format(booking.getStartTime()));
		}
		
		// Runs last because it decides which of the status label and the buttons is visible in
		// this row.
		initStatus(holder, booking , position);
		return convertView;
	}
	private void initHolder(final ViewHolder holder,View v){
		holder.img = (CircleImageView) v.findViewById(R.id.itemBookingRecode_headCircleImage);
		holder.statusTV = (TextView) v.findViewById(R.id.itemBookingRecode_statusTextView);
		holder.bookingContentTV = (TextView) v.findViewById(R.id.itemBookingRecode_contentTextView);
		holder.dateText = (TextView) v.findViewById(R.id.itemBookingRecode_dateTextView);
		holder.acceptButton = (ImageButton) v.findViewById(R.id.itemBookingRecode_trainerAcceptButton);
		holder.rejectButton = (ImageButton) v.findViewById(R.id.itemBookingRecode_trainerRejectButton);
	}
	private void initStatus(final ViewHolder holder, final Booking booking ,final int position){
		// valueOf throws IllegalArgumentException for a status string that is not a
		// FitiApplication.STATUS constant, and NullPointerException for null.
		FitiApplication.STATUS status = FitiApplication.STATUS.valueOf(booking.getStatus_string());
		switch (status) {
		case unconfirmed:
			if(isTrainee){
				showDefaultStatusText(holder,booking.getStatus_string());
			}else{
				// The label is hidden but keeps its space, so the buttons take its place; both
				// buttons carry the row position that onClick reads back.
				holder.statusTV.setVisibility(View.INVISIBLE);
				holder.acceptButton.setVisibility(View.VISIBLE);
				holder.acceptButton.setOnClickListener(this);
				holder.rejectButton.setOnClickListener(this);
				holder.acceptButton.setTag(position);
				holder.rejectButton.setTag(position);
			}
			break;

		default:
			showDefaultStatusText(holder, booking.getStatus_string());
			break;
		}
		
	}
	private void showDefaultStatusText(final ViewHolder holder,String statusText){
		// The label is found by name: status confirmed reads the string resource ts_confirmed in
		// package com.valterel. getIdentifier returns 0 when no such resource exists, and
		// getString(0) then throws Resources.NotFoundException.
		String status =  context.getString(context.getResources().getIdentifier("ts_"+statusText, "string", "com.valterel"));
		holder.statusTV.setText(status);
		holder.statusTV.setVisibility(View.VISIBLE);
		holder.acceptButton.setVisibility(View.GONE);
		holder.rejectButton.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		// The tag is the row position set in initStatus.
		final int position = (Integer)v.getTag();
		final Booking booking = getItem(position);
		final Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		// Accept sends status confirmed and reject sends rejected; a click from any other view
		// sends an empty map.
		case R.id.itemBookingRecode_trainerAcceptButton:
			map.put("status", "confirmed");
			break;
		case R.id.itemBookingRecode_trainerRejectButton:
			map.put("status", "rejected");
			break;
		default:
			break;
		}
		// On success the same status string is copied into the local booking, so the row redraws
		// with its new state before any reload; errors are ignored and leave the row unchanged.
		APIManager.getInstance().updateBooking(booking, map, new APIManager.GenericCallback() {
			@Override
			public void success() {
				booking.setStatus_string(map.get("status"));
				notifyDataSetChanged();
				if(trainerHomeFragment!=null){
					trainerHomeFragment.requestBookingList(true);
				}
			}
			@Override
			public void error(Exception error) {
			}
		});
	}
}
