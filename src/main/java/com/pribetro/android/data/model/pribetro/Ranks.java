package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Groups the user's rankings by scope. Each part is null when its key is absent from the JSON, so
 * callers check it before reading.
 */
public class Ranks implements Serializable {

    /**
     * Pinned serialVersionUID. Changing it breaks reading previously serialized Ranks.
     */
    private static final long serialVersionUID = -935009312783303405L;
	
	@SerializedName("points_since_start_date")
	private PointsSinceStartDate pointsSinceStartDate;
	@SerializedName("points_earned_this_week")
	private PointsEarnedThisWeek pointsEarnedThisWeek;
	@SerializedName("country")
	private Country country;
	/**
	 * Java serialization writes every non-null nested object. SkillLevel, State and World must
	 * therefore implement Serializable, or writing a Ranks throws NotSerializableException.
	 */
	@SerializedName("skill_level")
	private SkillLevel skill_level;
	@SerializedName("state")
	private State state;
	@SerializedName("world")
	private World world;

	/**
	 * 
	 * @return
	 * The country
	 */
	public Country getCountry() {
		return country;
	}

	/**
	 * 
	 * @param country
	 * The country
	 */
	public void setCountry(Country country) {
		this.country = country;
	}

	/**
	 * 
	 * @return
	 * The pointsSinceStartDate
	 */
	public PointsSinceStartDate getPointsSinceStartDate() {
		return pointsSinceStartDate;
	}

	/**
	 * 
	 * @param pointsSinceStartDate
	 * The points_since_start_date
	 */
	public void setPointsSinceStartDate(PointsSinceStartDate pointsSinceStartDate) {
		this.pointsSinceStartDate = pointsSinceStartDate;
	}

	/**
	 * 
	 * @return
	 * The pointsEarnedThisWeek
	 */
	public PointsEarnedThisWeek getPointsEarnedThisWeek() {
		return pointsEarnedThisWeek;
	}

	/**
	 * 
	 * @param pointsEarnedThisWeek
	 * The points_earned_this_week
	 */
	public void setPointsEarnedThisWeek(PointsEarnedThisWeek pointsEarnedThisWeek) {
		this.pointsEarnedThisWeek = pointsEarnedThisWeek;
	}

	/**
	 * 
	 * @return
	 * The skillLevel
	 */
	public SkillLevel getSkillLevel() {
		return skill_level;
	}

	/**
	 * 
	 * @param skillLevel
	 * The skill_level
	 */
	public void setSkillLevel(SkillLevel skillLevel) {
		this.skill_level = skillLevel;
	}

	/**
	 * 
	 * @return
	 * The state
	 */
	public State getState() {
		return state;
	}

	/**
	 * 
	 * @param state
	 * The state
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * 
	 * @return
	 * The world
	 */
	public World getWorld() {
		return world;
	}

	/**
	 * 
	 * @param world
	 * The world
	 */
	public void setWorld(World world) {
		this.world = world;
	}

}
