/*
 * Wraps a floor plan name that may carry an alternate-name suffix after "$"; equality and hash use
 * the full string, so mall and mall$night are different ids, while getRootName maps both to mall.
 */
package io.pribevex.floorplan;

public class FloorPlanId
{
	private static final String SEPARATOR = "$";
	private final String fullName_;
	
	public FloorPlanId(String fullName)
	{
		fullName_ = fullName;
	}
	
	public FloorPlanId createAlternateName(String suffix)
	{
		return new FloorPlanId(fullName_ + SEPARATOR + suffix);
	}
	
	public FloorPlanId getRootName()
	{
		// strips any alternate-name suffix
		return fullName_.indexOf(SEPARATOR) > -1 ? new FloorPlanId(fullName_.substring(0, fullName_.indexOf(SEPARATOR))) : this;
	}
	
	@Override
	public String toString()
	{
		return fullName_;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fullName_ == null) ? 0 : fullName_.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FloorPlanId other = (FloorPlanId) obj;
		if (fullName_ == null)
		{
			if (other.fullName_ != null)
				return false;
		}
		else if (!fullName_.equals(other.fullName_))
			return false;
		return true;
	}
}
