/*
 * Shows a weekly schedule as a grid of day and hour cells and returns it to the caller as a
 * string. onCreate reads the incoming schedule from the extras, sets up a header grid and a body
 * grid, and setScheduleValues marks the listed cells through the body adapter. Taps call the
 * adapter's setPosition on the tapped cell. Back, by button or key, runs saveSchedule, which
 * builds the string with getScheduleValues and finishes with RESULT_OK; entries are a day plus an
 * hour, such as MON9, joined by semicolons.
 */
package com.braranex.kinlocate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.item.ItemCellGridViewAdapter;

public class SetSchedule extends AppBaseActivity {

	private static final String CELL_ON = "1";	
	private static final String CELL_OFF = "0";
			
	GridView gridview;

	String[] wd = 	{"SUN","MON","TUE","WED","THU","FRI", "SAT"};		
	/**
	 * Rows of the body grid, starting at 7 and wrapping through midnight to 6; the row index, not
	 * the hour value, decides the grid position.
	 */
	String[] arrHours = {"7","8","9","10","11","12","13","14","15","16","17","18","19","20","21", "22", "23", "0", "1", "2", "3", "4", "5", "6"};
	
	public void onclickBack(View v){
		saveSchedule();
	}
	
	public void onclickInfo(View v){
		AppDialogs.msgDialog(this, null, getString(R.string.scheduleInfo), 5500.0);
		
	}
	
	@Override
	public void onBackPressed() {
		saveSchedule();
	}
	
	private void saveSchedule(){		
		Intent i = new Intent();			
		String schoolSchedule = getScheduleValues();				
		i.putExtra("com.braranex.kinlocate.schedule", schoolSchedule );		
		setResult(Activity.RESULT_OK, i);
		this.finish();
	}
	
	private void setScheduleValues(String schedule){

		String[] cells = schedule.split(";");
		int iDay = 1;
		int iHour = 0;
		
		for (String day : wd){
				
			for (String hour : arrHours){
				
				// Every cell of the input is compared with each day and hour, so order in the
				// string does not matter and unknown entries are ignored.
				for (String cell : cells){
					if( cell.equals(day+hour)){
						
						// The grid has 8 columns with days in columns 1 to 7; for MON9, MON gives
						// iDay 2 and 9 is row 2, so position is 2*8+2 = 18.
						int position = iHour * 8 + iDay;
						((ItemCellGridViewAdapter)gridview.getAdapter()).setPosition(position);
					
						
					}
				}
				iHour++;
			}
			iDay++;
			iHour = 0;
		}
		((ItemCellGridViewAdapter)gridview.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Walks the same day and row order as setScheduleValues, so output is grouped by day from SUN
	 * and within a day from 7 through to 6; with no cell set it returns an empty string.
	 */
	private String getScheduleValues(){
			
		String result = "";
		int iDay = 1;
		int iHour = 0;
		
		for (String day : wd){
				
			for (String hour : arrHours){
				
				int position = iHour * 8 + iDay;
								
				boolean bStatus = ((ItemCellGridViewAdapter)gridview.getAdapter()).getPosition(position);
				if( bStatus ){
					
					if( result.equals("") ){
						result =  day + hour;
					}else{
						result += ";" + (day + hour);
					}
				}
				iHour++;
			}
			iDay++;
			iHour = 0;
		}
		
		return result;
	}
	
	private void turnOn(String weekDay, String hour) {
		
		// Finds the cell view by the resource name cell followed by day and hour, such as
		// cellMON9.
		String cellid = "cell" + weekDay + hour;
		int id = getResources().getIdentifier(cellid, "id", getPackageName());
		ImageView imageButton = (ImageView) findViewById(id);
		imageButton.setImageDrawable(getResources().getDrawable(R.drawable.mark_true));
		imageButton.setTag(CELL_ON);
	}
	
	private void turnOff(String weekDay, String hour) {
		
		String cellid = "cell" + weekDay + hour;
		int id = getResources().getIdentifier(cellid, "id", getPackageName());
		ImageView imageButton = (ImageView) findViewById(id);
		imageButton.setImageDrawable(getResources().getDrawable(R.drawable.mark_false));
		imageButton.setTag(CELL_OFF);
	}
	
	public void cellClick(View v) {	
				
		ImageView imageButton = (ImageView)v;		
		
		// Toggles by tag: a cell tagged 1 becomes 0 with the false image, any other tag becomes 1.
		if( imageButton.getTag().equals("1")){
			
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.mark_false));
			imageButton.setTag("0");
			
		}else{
		
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.mark_true));
			imageButton.setTag("1");
		}
			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		unbindDrawables();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();           	
		setContentView(R.layout.setschedule);
		
		Bundle b = getIntent().getExtras();				
		String schedule = b.getString("com.braranex.kinlocate.schedule");
	
		GridView gridviewHead = (GridView) findViewById(R.id.gridviewHead);
		
		// Adapter argument 0 is used for the header grid and 1 for the body; the schedule reads
		// and writes only the body grid's adapter.
		gridviewHead.setAdapter(new ItemCellGridViewAdapter(this, 0)); 
		
	    gridview = (GridView) findViewById(R.id.gridview);
	    gridview.setAdapter( new ItemCellGridViewAdapter(this, 1) );
	    

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	
	        	((ItemCellGridViewAdapter)gridview.getAdapter()).setPosition(position);
	        	((ItemCellGridViewAdapter)gridview.getAdapter()).notifyDataSetChanged();
	        }
	    });
	    
		// Must run after the body adapter is set, since it calls into it.
		setScheduleValues(schedule);		
	}	
		
	private void turnOffAll(){

		String[] wd = {"SUN","MON","TUE","WED","THU","FRI", "SAT"};

		for (String day : wd){

			// Covers rows 7 to 20 for each day; 07 is an octal literal equal to 7.
			for (int h = 07; h < 21; h++){
				String hour = Integer.toString(h); 
				turnOff(day, hour); 
			}
		}
	}
}
