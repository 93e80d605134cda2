/*
 * A RouteStep that also carries the Edge it walks; the edge-taking constructor fixes scale at 1.0,
 * while the other leaves the edge null until setEdge.
 */
package io.pribevex.floorplan;

public class RouteStepWithEdge extends RouteStep
{
	private Edge edge;
	
	
	public RouteStepWithEdge(String startId, String endId, String text, String imageUrl, int d, Coord pc, double scale)
	{
		super(startId, endId, text, imageUrl, d, pc, scale);
	}
	
	public RouteStepWithEdge(String startId, String endId, String text, String imageUrl, int d, Coord pc, Edge e)
	{
		super(startId, endId, text, imageUrl, d, pc, 1.0);
		this.edge = e;
	}

	public Edge getEdge()
	{
		return edge;
	}

	public void setEdge(Edge edge)
	{
		this.edge = edge;
	}
}
