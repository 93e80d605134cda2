/*
 * Turns a Route's edges into turn-by-turn RouteStep instructions with English text and photo URLs.
 * The text comes from a label table filled in the constructor. getRouteSteps emits two
 * introductory steps for the first edge, then one step per edge, then an arrival step. Each edge
 * step gets its direction in getRouteStep, from the level change or the angle difference to the
 * next edge. Its wording depends on useSimpleMode and on tags read from the edge and its end
 * location.
 */
package io.pribevex.floorplan;

import io.pribevex.floorplan.tags.Tags;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectionsGenerator {
    /**
     * Group indexes into LEVEL_PATTERN: group 1 matches "Level X" and group 2 matches "X Floor".
     */
    private static final int LEVEL_GROUP = 1;
	private static final int FLOOR_GROUP = 2;
	private static final Pattern LEVEL_PATTERN = Pattern.compile("([Ll]evel [a-zA-Z0-9]+)|([a-zA-Z0-9]+ [Ff]loor)");
	private boolean useSimpleMode;


	/**
	 * Each path part is URL-encoded, and the edge's own fpId is used when set, falling back to
	 * floorPlanId_. If encoding throws, the result is null and the step simply has no photo.
	 */
	private String getEdgeImageUrl(Edge e) {
		String s = null;
		try {						
			s = "https://s3.amazonaws.com/acme.nav.paths/" +
						URLEncoder.encode(e.getFpId() == null ? floorPlanId_ : e.getFpId(), "UTF-8") +  "/" +
						URLEncoder.encode(e.getStart(),"UTF-8") + "-" + URLEncoder.encode(e.getEnd(),"UTF-8") +
						"/"+URLEncoder.encode(e.getFpId() == null ? floorPlanId_ : e.getFpId(), "UTF-8")+"-"+URLEncoder.encode(e.getStart(),"UTF-8") + "-" + URLEncoder.encode(e.getEnd(),"UTF-8") + "-0-525.jpg";						
		} catch(Exception exs) {
			//give up
		}
		return s;
		 
	}


	private Map<String,String> labels_ = new HashMap<String,String>();
	private String floorPlanId_;
	private FloorPlan floorPlan_;

	/**
	 * An unknown key returns null, which string concatenation then renders as the text "null".
	 */
	private String getString(String id) {
		return labels_.get(id);
	}
	
	/**
	 * The default is "Level " plus the numeric level. If the title contains a floor phrase, that
	 * wins; for example "Hall 2nd Floor" gives "the 2nd Floor". Otherwise a level phrase is used,
	 * so "Level B" gives "Level B".
	 */
	private String getLevelLabel(Location fl) {
               String defl = getString("level") + fl.getLevel();
               Matcher levelMatcher = LEVEL_PATTERN.matcher(fl.getTitle());
               if(levelMatcher.find()) {
                       String floor = levelMatcher.group(FLOOR_GROUP);
                       String level = levelMatcher.group(LEVEL_GROUP);
                       if(floor != null ) {
                    	   defl = "the " + floor;
                       } else if(level != null) {
                    	   defl = level;
                       }
               }
               return defl;
	}
	
	/**
	 * The alternate directions title applies only to moving steps; HERE steps, such as the start
	 * and arrival steps, always use the real title.
	 */
	private String getLocationLabel(int dir, Location l) {
		String alt = null;
		if(dir != RouteStep.Direction.HERE) {
			alt = Tags.DIRECTIONS_ALTERNATE_TITLE_TAG.getTag(l);
		}
		if(alt == null) {
			 alt = l.getTitle();
		}
		return alt;
	}
	


	/**
	 * When includeEdge is false, the plain RouteStep keeps no reference to the edge.
	 */
	private RouteStep step(String startId, String endId, String text, String imageUrl, int d, Coord pc, Edge e, boolean includeEdge) {
		return includeEdge ? new RouteStepWithEdge(startId,endId,text,imageUrl, d, pc, e) : new RouteStep(startId,endId,text,imageUrl, d, pc, 1);
	}
	
	public DirectionsGenerator(String floorplanId, FloorPlan fp) {
		labels_.put("location_prompt", "Where would you like to go?");
		labels_.put("events_tab_title", "Events");
		labels_.put("search_tab_title","Go");
		
		labels_.put("title_activity_home", 	"Example Convention Center");
		labels_.put("action_settings", "Settings");
		labels_.put("title_activity_location_aware", "LocationAwareActivity");
		
		labels_.put("title_event_listing_today", "Today");
		labels_.put("title_event_listing_tomorrow", "Tomorrow");
		labels_.put("event_starts", "Starts:");
		labels_.put("event_ends", "Ends:");
		labels_.put("title_activity_turn_by_turn", 	"TurnByTurnActivity");
		
		labels_.put("no_route_found","No route could be found to the destination.");	
		
		labels_.put("arrive_at","Arrive at ");
		labels_.put("continue_towards","Continue");
		labels_.put("head_towards","Head");
		labels_.put("to","to");
		labels_.put("left_even", " (Even Room Numbers on Your Left)");
		labels_.put("right_even", " (Even Room Numbers on Your Right)");		
		labels_.put("then_turn_right","then Turn Right");
		labels_.put("then_turn_left","then Turn Left");		
		labels_.put("go_straight","Go straight");
		labels_.put("go_up_to","Go up to");
		labels_.put("go_down_to","Go down to");
		labels_.put("you_are_currently_at","You are currently at");
		
		labels_.put("level","Level ");
		
		labels_.put("get_directions","Get Directions");
		labels_.put("no_internet_connection","No Internet connection, unable to calculate route.");	
		
		labels_.put("directions_to","Your Directions");
		labels_.put("done_option_item","Done");
		
		labels_.put("title_activity_about", "Powered by Acme");
		labels_.put("hello_world", "Hello world!");
		labels_.put("get_pribevex_at", "Get Acme at http://acme.example");
		labels_.put("large_scale_solutions","Large-scale Indoor Navigation Systems");
		labels_.put("about", 	"About");
		
		labels_.put("title_activity_location_confirmation","Your Location");
		labels_.put("location_label","You are at Meeting Room 104A");
		labels_.put("confirm_location","Yes, that is where I am");
		labels_.put("alternate_locations","No, I am currently at:");
		labels_.put("move_to_what_is_shown","Move to where you can see what is shown in the photo below");
		labels_.put("finding_your_location","Finding your location...");
		labels_.put("as_shown_below", "(as shown below)");
		
		this.floorPlan_ = fp;
		this.floorPlanId_ = floorplanId;
		// Simple mode is the default, so instructions say "Go straight" rather than naming the
		// target location.
		this.useSimpleMode = true;
		
	}
	
	public void setUseSimpleMode(boolean useSimpleMode) {
		this.useSimpleMode = useSimpleMode;
	}

	public List<RouteStep> getRouteSteps(Route route_) {
		return getRouteSteps(route_,false);
	}


	/**
	 * A null route or a route with no edges yields an empty list, without the introductory steps.
	 */
	public List<RouteStep> getRouteSteps(Route route_, boolean includeEdges) {
		List<RouteStep> steps = new ArrayList<RouteStep>();
		
		if(route_ != null) {
			List<Edge> edges = route_.getEdges();			
			if(edges.size() > 0) {
				// Both introductory steps use the first edge. The first states the current
				// location with coordinate (-1,-1); the second asks the user to match the edge
				// photo.
				Edge edge =  edges.get(0);
				Location start = floorPlan_.getLocation(edge.getStart());
				steps.add(step(edge.getStart(), edge.getEnd(), getString("you_are_currently_at") + " " + getLocationLabel(RouteStep.Direction.HERE,start) ,null, RouteStep.Direction.HERE, new Coord(-1,-1),edge,includeEdges));
				RouteStep step = step(edge.getStart(), edge.getEnd(), getString("move_to_what_is_shown"),getEdgeImageUrl(edge), RouteStep.Direction.HERE,null,edge, includeEdges);
				steps.add(step);
			}
			// Holds the previous step's direction; getRouteStep compares it with the new direction
			// to choose between "Continue" and "Head" in non-simple mode.
			int last = 0;
			for(int i = 0; i < edges.size(); i++) {
				Edge e = edges.get(i);
				String description = "";			

				double difAngle = 0;				
				// The last edge keeps difAngle 0, so it is always described as straight unless it
				// changes level. For example, angles of 90 then 120 give 30.
				if(i < edges.size() - 1 ) {
					difAngle = edges.get(i+1).getAngle() - edges.get(i).getAngle();
				}
				
				// Requires i+1 to exist. If the next edge changes level, this edge is forced
				// straight so no turn is announced just before stairs or a lift.
				boolean nextIsLevelChange = i < edges.size() -1 && (floorPlan_.getLocation(edges.get(i+1).getStart()).getLevel() != floorPlan_.getLocation(edges.get(i+1).getEnd()).getLevel());
				
				Location start = floorPlan_.getLocation(e.getStart());
				Location end   = floorPlan_.getLocation(e.getEnd());
				
				RouteStep step = getRouteStep(last,  e,  description,  difAngle,   nextIsLevelChange,  start, end, includeEdges);
				// The arrow scale tag matters only for left and right steps, and setScale is
				// called only when the value differs from 1.
				if(step.getDirection() == RouteStep.Direction.LEFT || step.getDirection() == RouteStep.Direction.RIGHT) {
					double scale = ArrowScaleTag.TAG.getArrowScale(e);
					if(scale != 1) {
						step.setScale(scale);
					}
				}
				last = step.getDirection();
				steps.add(step);
				
				// The arrival step follows the final edge's step and uses that edge's map pin and
				// end location.
				if(i == edges.size() - 1) {
					steps.add(step(e.getStart(), e.getEnd(),getString("arrive_at") +  " " + getLocationLabel(RouteStep.Direction.HERE, end) , null,RouteStep.Direction.HERE,e.getMapPin(),e,includeEdges));
				}
			}

		}
		
		return steps;
	}


	// Uses the edge's description tag, falling back to the given default, plus the even-room-side hint.
	private String getStepDescription(Edge e, String defaultDesc) {
		String desc = Tags.DIRECTIONS_DESCRIPTION_TAG.getTag(e);
		if(desc == null) {
			desc = defaultDesc;
		}
		// If an edge has both tags, the even-on-left hint wins.
		if(Tags.EVEN_ON_LEFT.getTag(e) != null) {
			desc += labels_.get("left_even");
		} else if(Tags.EVEN_ON_RIGHT.getTag(e) != null) {
			desc += labels_.get("right_even");

		}
		return desc;
	}
	
	

	private RouteStep getRouteStep(int last, Edge e, String description,
			double difAngle, boolean nextIsLevelChange, Location start, Location end, boolean includeEdges) {

		String s;
		int d;
		// A level change takes priority over any angle. Going up or down is decided by comparing
		// the numeric levels, and the step is shown as straight.
		if(start.getLevel() != end.getLevel() ) {
			s = description + (start.getLevel() < end.getLevel()  ? getString("go_up_to") : getString("go_down_to"))  + " " + getLevelLabel(end);
			d = RouteStep.Direction.STRAIGHT;
		} else if(nextIsLevelChange || Math.abs(difAngle) < 29 || Math.abs(Math.abs(difAngle) - 360) < 29) {
			d = RouteStep.Direction.STRAIGHT;
			
			// In simple mode both branches of the d == last test give "go_straight", so the
			// previous direction has no effect there.
			s = useSimpleMode ? description + getStepDescription(e, d == last ? getString("go_straight")  : getString("go_straight")) : 
				description + getStepDescription(e, ( d == last ? getString("continue_towards")  :  getString("head_towards")) + " " + getString("to") + " " +  getLocationLabel(d,end)) ; 
		} else if(difAngle <= 180 && difAngle > 0 || difAngle < -180) {
			d = RouteStep.Direction.LEFT;
			
			s = useSimpleMode ? description + 
			getStepDescription(e,( d == last ? getString("go_straight")  : getString("go_straight")) + " " + getString("then_turn_left").toLowerCase())
					: 
			description + 
			getStepDescription(e,( d == last ? getString("continue_towards") : getString("head_towards")) + " " + getString("to") + " " +  getLocationLabel(d,end)) + " " + getString("then_turn_left");			
		} else {
			d = RouteStep.Direction.RIGHT;
			
			s = useSimpleMode ? description + 
			getStepDescription(e,( d == last ? getString("go_straight")  : getString("go_straight")) + " " + getString("then_turn_right").toLowerCase())
			 : 
			description + getStepDescription(e,
					( d == last ? getString("continue_towards") : getString("head_towards")) + " " + getString("to") + " " +  getLocationLabel(d,end)) + " " + getString("then_turn_right");			
		}
		
		
		// The photo is left out when the end location carries the hide-inbound-photo tag.
		String imageUrl =  Tags.DIRECTIONS_HIDE_PHOTO_INBOUND_TAG.getTag(end) == null ? getEdgeImageUrl(e) : null;
    
    
    return step(e.getStart(), e.getEnd(), s ,imageUrl,d,e.getMapPin(),e, includeEdges);
		
	}
	
	
	
}
