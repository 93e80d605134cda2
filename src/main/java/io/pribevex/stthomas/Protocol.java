/*
 * Carries navigation arguments between screens as string extras, either on an Intent that starts
 * an activity or in a Bundle given to a new fragment. The static factories pick the carrier. home,
 * showRoute and route build a fresh Intent for a target activity. get(Activity) reads and writes
 * the launching activity's own Intent. get(Fragment) reads the fragment's arguments and stages new
 * ones in a private Bundle. Builder methods return this so calls chain, ending in go(), create or
 * an open method. Plain strings pass through setArgument and getArgument, while values written by
 * put are JSON text and must be read back with getAs.
 */
package io.pribevex.stthomas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.event.Event;
import io.pribevex.floorplan.FloorPlan;
import io.pribevex.stthomas.ui.DestinationDetailsFragment;
import io.pribevex.stthomas.ui.EventDetailsFragment;

public class Protocol {

  public static final String TAG = Protocol.class.getName();
  
  /**
   * Carrier used by the base class; while it is null, the base setArgument does nothing and the
   * base reads return null.
   */
  protected Intent intent_;
  protected Class<?> target_;
  protected Context context_;
  
  
  public static final String ISALTER = "isAlter";
  public static final String ISROOMINPUT = "isroominput";
  public static final String EVENT = "event";
  public static final String FLOOR_PLAN_ID = "floorPlanId";
  public static final String CATEGORY = "category";
  public static final String START = "start";
  public static final String END = "end";
  public static final String MSG = "msg";
  public static final String REQ_TAG = "required-tag";
  public static final String ERRORMSG = "errorMsg";
  public static final String LOCLIST = "locList";
  public static final String INDEX = "index";
  public static final String CLOSEST = "closest";
  public static final String FLOORPLAN = "floorPlan";

  /**
   * Each instance has its own mapper, which put and getAs use to turn values into JSON text and
   * back.
   */
  protected ObjectMapper mapper_ = new ObjectMapper();
  

  private Protocol() { }
  
  /**
   * Reads come from the given fragment's existing arguments, and writes go to a new Bundle that
   * create attaches to the next fragment.
   */
  public static FragmentProtocol get(Fragment fragment) {
    return new FragmentProtocol().withFragment(fragment);
  }
  
  /**
   * Wraps the activity's current Intent, so the getters return what that Intent carries.
   */
  public static ActivityProtocol get(Activity activity) {
    return new ActivityProtocol().withActivity(activity);
  }
  
  public static FragmentProtocol getFragmentProtocol(Activity context) {
    return (FragmentProtocol) new FragmentProtocol().withContext(context);
  }
  
  /**
   * Like showRoute and route, this builds a fresh Intent aimed at one activity class, and go()
   * then starts it from ctx.
   */
  public static Protocol home(Context ctx) {
	  return new Protocol().withTarget(HomeActivity.class).withContext(ctx).withIntent(new Intent(ctx, HomeActivity.class));
  }
  
  public static Protocol showRoute(Context ctx) {
    return new Protocol().withTarget(RouteActivity.class).withContext(ctx).withIntent(new Intent(ctx, RouteActivity.class));
  }
  
  public static Protocol route(Context ctx) {
    return new Protocol().withTarget(LocationConfirmationActivity.class).withContext(ctx).withIntent(new Intent(ctx, LocationConfirmationActivity.class));
  }
    
  /**
   * Only the exact text "true", as andFindClosest writes it, counts as true; a missing or
   * different value gives false.
   */
  public boolean isClosestMode() {
    return "true".equals(getArgument(CLOSEST));
  }
  
  protected String getArgument(String key) {
    return intent_ != null ? intent_.getStringExtra(key) : null;
  }
  
  protected String[] getArrayArgument(String argument) {
    return intent_ != null ? intent_.getStringArrayExtra(argument) : null;
  }
  
  protected void setArgument(String key, String value) {
    if (intent_ != null)
      intent_.putExtra(key, value);
    
  }
  
  protected void setArgument(String key, String[] value) {
    if (intent_ != null)
      intent_.putExtra(key, value);
  }
  
  /**
   * Parses the JSON text under key into clazz. A missing key, or any parse failure, is logged and
   * yields null. For example, put(ISALTER, true) stores the text true, which reads back here as
   * Boolean.TRUE.
   */
  protected <T> T getAs(Class<T> clazz, String key) {
    T val = null;
    try {
      String json = getArgument(key);
      if (json == null)
        val =  null;
      else
        val = mapper_.readValue(json, clazz);
    } catch (Exception e) {
      Log.e(TAG, "Error reading " + clazz, e);
      val = null;
    }
    return val;
  }
  
  /**
   * A null value is skipped and leaves any earlier value under key untouched. A serialization
   * failure is logged and swallowed, and the builder is returned in every case.
   */
  protected Protocol put(String key, Object val) {
    if (val != null) {
      try {
        setArgument(key, mapper_.writeValueAsString(val));
      } catch (Exception e) {
        Log.e(TAG, "Error serializing data: " + val, e);
      }
    }
    
    return this;
  }
  
  
  public String getFloorPlanId() {
    return getArgument(FLOOR_PLAN_ID);
  }
  
  public Protocol withFloorPlanId(String floorPlanId) {
    setArgument(FLOOR_PLAN_ID, floorPlanId);
    return this;
  }
    
  protected Protocol withIntent(Intent i) {
    intent_ = i;
    return this;
  }
  
  public Protocol withTarget(Class<?> target) {
    target_ = target;
    return this;
  }
  
  public Protocol withContext(Context ctx) {
    context_ = ctx;
    return this;
  }
  
  public Protocol withFloorPlan(FloorPlan fp) {
    put(FLOORPLAN, fp);
    return this;
  }
  
  /**
   * Stored as JSON through put, so it must be read back through isAlternativeView rather than
   * getArgument.
   */
  public Protocol withIsAlternative(boolean isAlternativeView)
  {
      put(ISALTER, isAlternativeView);
      return this;
  }

  public Protocol withIsRoomInput(boolean isRoomNumberInput)
  {
      put(ISROOMINPUT, isRoomNumberInput);
      return this;
  }
  
  public Protocol withStart(String startId) {
    setArgument(START, startId);
    return this;
  }

  /**
   * Written as raw "true" or "false" text rather than JSON, which matches the plain string check
   * in isClosestMode.
   */
  public Protocol andFindClosest(boolean closest) {
    setArgument(CLOSEST, ""+closest);
    return this;
  }
  
  /**
   * A null index leaves the key unset, so getIndex then returns null; an index of 7 is stored as
   * "7".
   */
  public Protocol withIndex(Integer index){
    if(index != null){
      setArgument(INDEX, Integer.toString(index));
    }
    return this;
  }

  public Protocol withRequiredTag(String requiredTag) {
        setArgument(REQ_TAG, requiredTag);
        return this;
      }
  public Protocol withMessage(String msg) {
    setArgument(MSG, msg);
    return this;
  }
  
  public Protocol withErrorMsg(String errorMsg) {
    setArgument(ERRORMSG, errorMsg);
    return this;
  }
  
  public Protocol withEnd(String endId) {
    setArgument(END, endId);
    return this;
  }
 
  public Protocol withLocationCandidateList(String[] locs){   
      setArgument(LOCLIST, locs);    
      return this;
   }
  
  public String[] getLocationCandidateList(){
    return getArrayArgument(LOCLIST);
  }
  
  /**
   * Returns null when the key is unset; otherwise it parses the stored decimal text, so "7"
   * becomes 7. Non-numeric text throws NumberFormatException.
   */
  public Integer getIndex(){
    String indexStr = getArgument(INDEX);
    Integer res = null;
    if (indexStr != null) {
      res = Integer.parseInt(indexStr);
    }
    return res;
  }
  public String getMsg() {
    return getArgument(MSG);
  }
  
  public String getErrorMsg() {
    return getArgument(ERRORMSG);
  }
  
  public String getRequiredTag() {
    return getArgument(REQ_TAG);
  }
  
  public String getStart() {
    return getArgument(START);
  }
  
  public String getEnd() {
    return getArgument(END);
  }
  
  public FloorPlan getFloorPlan() {
    return getAs(FloorPlan.class, FLOORPLAN);
  }
  
  /**
   * Category is written through put in FragmentProtocol.withCategory, so it is stored as a quoted
   * JSON string and decoded here.
   */
  public String getCategory() {
    return getAs(String.class, CATEGORY);
  }
  
  /**
   * A missing or unreadable value defaults to false, and so does the same case in
   * isRoomNumberInput.
   */
  public boolean isAlternativeView() {
      Boolean isAlter = getAs(Boolean.class, ISALTER);
      return isAlter == null ? false : isAlter;
  }

  public boolean isRoomNumberInput() {
      Boolean isRoomInput = getAs(Boolean.class, ISROOMINPUT);
      return isRoomInput == null ? false : isRoomInput;
  }
  
  public Event getEvent() {
    return getAs(Event.class, EVENT);
  }
  
  /**
   * Starts whatever Intent the builder holds, using the stored context; both must already be set,
   * as the static factories and get(Activity) ensure.
   */
  public void go() {
    context_.startActivity(intent_);    
  }
  



  /**
   * Writes go to bundle_, which becomes the arguments of fragments built by create, while reads
   * come from the existing arguments of fragment_. One instance therefore reads one fragment's
   * data and writes the data for the next.
   */
  public static class FragmentProtocol extends Protocol{
    public FragmentProtocol withFragment(Fragment f) {
      fragment_ = f;
      return this;
    }

    @Override
    public String getArgument(String key) {
      return fragment_.getArguments().getString(key);
    }

    @Override
    public String[] getArrayArgument(String arg){
        return fragment_.getArguments().getStringArray(arg);
    }

    private Fragment fragment_;
    private Bundle bundle_ = new Bundle();
    @Override
    protected void setArgument(String key, String val) {
      bundle_.putString(key, val);
    }
    
    @Override
    protected void setArgument(String key, String[] val) {
      bundle_.putStringArray(key, val);
    }
    
    public FragmentProtocol() {

    }
    
    /**
     * This override and the aliases below only narrow the return type; each cast holds because the
     * base method returns this.
     */
    @Override
    public FragmentProtocol withFloorPlanId(String floorPlanId) {
      return (FragmentProtocol) super.withFloorPlanId(floorPlanId);
    }
    
    public Protocol.FragmentProtocol withEndLocation(String endLocation) {
      return (FragmentProtocol) super.withEnd(endLocation);
    }
    public Protocol.FragmentProtocol withMsg(String msg){
      return (FragmentProtocol) super.withMessage(msg);
    }
    
    @Override
    public Protocol.FragmentProtocol withErrorMsg(String errorMsg)
    {
        return (FragmentProtocol) super.withErrorMsg(errorMsg);
    }
    

    public Protocol.FragmentProtocol withReqTag(String requiredTag){
      return (FragmentProtocol) super.withRequiredTag(requiredTag);
    }

    public Protocol.FragmentProtocol withIsAlternativeView(Boolean isAlternativeView)
    {
        return (FragmentProtocol) super.withIsAlternative(isAlternativeView);
    }

    public Protocol.FragmentProtocol withLocList(String[] locs){
      return (FragmentProtocol) super.withLocationCandidateList(locs);
    }

    public Protocol.FragmentProtocol withIsClosestMode(Boolean isClosestMode)
    {
        return (FragmentProtocol) super.andFindClosest(isClosestMode);
    }

    public Protocol.FragmentProtocol withChosenIndex(Integer chosenIndex)
    {
      return (FragmentProtocol) super.withIndex(chosenIndex);
    }
    
    public Protocol.FragmentProtocol withCategory(String category)
    {
        return (FragmentProtocol) put(CATEGORY, category);
    }
    
    public Protocol.FragmentProtocol withIsRoomNumberInput(Boolean isRoomNumberInput)
    {
        return (FragmentProtocol) super.withIsRoomInput(isRoomNumberInput);
    }
    
    public Protocol.FragmentProtocol withEvent(Event event) {
      return (FragmentProtocol) put(EVENT, event);
    }
    
    @Override
    public Protocol.FragmentProtocol withFloorPlan(FloorPlan fp)
    {
        return (FragmentProtocol) super.withFloorPlan(fp);
    }
    
    
    /**
     * Builds clazz through its public no-argument constructor and attaches bundle_ as the
     * fragment's arguments. Any reflection failure is rethrown unchecked. Every call attaches the
     * same Bundle object.
     */
    public Fragment create(Class<? extends Fragment> clazz) {
      try {
        Fragment f = clazz.newInstance();
        f.setArguments(bundle_);
        return f;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    
    /**
     * Replaces the contents of the container target_id and records the change on the back stack,
     * so Back restores the earlier fragment. It uses the fragment manager of fragment_, so
     * withFragment must have run first.
     */
    private void openFragment(int target_id, Fragment fragment) {
      fragment_.getFragmentManager().beginTransaction().addToBackStack(null).replace(target_id, fragment).commit();
    }
    
    public void openEventDetails() {
      openFragment(R.id.coreContent, create(EventDetailsFragment.class));
    }
    
    public void openDestinationDetails() {
      openFragment(R.id.coreContent, create(DestinationDetailsFragment.class));
    }
  }
  

  /**
   * Writes land on the activity's own Intent. String reads go through getIntent(), and array reads
   * use the inherited lookup on the same Intent.
   */
  public static class ActivityProtocol extends Protocol {
    public ActivityProtocol() {
      
    }
    
    /**
     * Must run before any read or write, since it sets the activity, context and intent that they
     * use.
     */
    public ActivityProtocol withActivity(Activity act) {
      activity_ = act;
      this.withContext(activity_);
      this.withIntent(activity_.getIntent());
      return this;
    }
    
    @Override
    public String getArgument(String key) {
      return activity_.getIntent().getStringExtra(key);
    }
    
    private Activity activity_;
    
    @Override
    protected void setArgument(String key, String val) {
      intent_.putExtra(key, val);
    }
  }
  
}
