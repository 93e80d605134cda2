/*
 * One step of a route between two locations: instruction text, a direction code, an image with a
 * pin coordinate, and a scale. Instances come from the full constructor or from Jackson through
 * the private constructor and setters.
 */
package io.pribevex.floorplan;

public class RouteStep
{
	/**
	 * The full constructor always overwrites this default; Jackson's sets it from the JSON.
	 */
	private double scale_ = 1;
	private String startId_;
	private String endId_;
	private String text_;
	/**
	 * One of the Direction constants; the same value indexes DIRECTION_NAMES.
	 */
	private int direction_;
	private String imageUrl_;
	private Coord pinCoord_;
	
	/**
	 * For Jackson, which reads steps back from the disk cache and the directions service.
	 */
	private RouteStep()
	{
	}

	public RouteStep(String startId, String endId, String text, String imageUrl, int d, Coord pc, double scale)
	{
		this.startId_ = startId;
		this.endId_ = endId;
		this.text_ = text;
		this.direction_ = d;
		this.imageUrl_ = imageUrl;
		this.pinCoord_ = pc;
		this.scale_ = scale;
	}

	public Coord getPinCoord()
	{
		return pinCoord_;
	}

	public void setPinCoord(Coord pinCoord)
	{
		this.pinCoord_ = pinCoord;
	}

	public int getDirection()
	{
		return direction_;
	}

	public void setDirection(int direction)
	{
		this.direction_ = direction;
	}

	public String getText()
	{
		return text_;
	}

	public void setText(String text)
	{
		text_ = text;
	}

	public String getImageUrl()
	{
		return imageUrl_;
	}

	public void setImageUrl(String imageUrl)
	{
		imageUrl_ = imageUrl;
	}

	public String getStartId()
	{
		return startId_;
	}

	public void setStartId(String startId)
	{
		startId_ = startId;
	}

	public String getEndId()
	{
		return endId_;
	}

	public void setEndId(String endId)
	{
		endId_ = endId;
	}

	public double getScale()
	{
		return scale_;
	}

	public void setScale(double scale)
	{
		scale_ = scale;
	}
	
	@Override
	public String toString()
	{
		return "RouteStep{" +
				"startId_='" + startId_ + '\'' +
				", endId_='" + endId_ + '\'' +
				", text_='" + text_ + '\'' +
				", imageUrl_='" + imageUrl_ + '\'' +
				", direction_=" + direction_ +
				", pinCoord_=" + pinCoord_ +
				", scale_=" + scale_ +
				'}';
	}

	/**
	 * Values double as indexes into DIRECTION_NAMES, e.g. DIRECTION_NAMES[Direction.LEFT] is LEFT;
	 * a new constant needs a matching name at the same position.
	 */
	public static class Direction
	{
		public static final int STRAIGHT = 0;
		public static final int LEFT = 1;
		public static final int RIGHT = 2;
		public static final int HERE = 3;
	}
	
	/**
	 * An int outside 0 to 3 has no name here, and indexing with it throws.
	 */
	public static final String[] DIRECTION_NAMES = new String[]{
			"STRAIGHT", "LEFT", "RIGHT", "HERE"
	};
}
