/*
 * Holds a reply with four Idea lists: current missions, past missions, ideas and past ideas. Each
 * list has its own count, read from a matching "_count" key. Gson fills the fields directly, so
 * the setters matter only to code that builds or edits a reply by hand.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Idea;

import java.util.List;

public class GetMissionIdeasResponse extends BaseResponse{
    /**
     * Count fields are stored exactly as the server sends them; an absent key leaves 0 even when
     * the matching list is present, and nothing here recomputes a count from a list size.
     */
    @SerializedName("missions_count")
    private int missions_count;
    @SerializedName("missions")
    private List<Idea> missions;
    @SerializedName("past_missions_count")
    private int past_missions_count;
    @SerializedName("past_missions")
    private List<Idea> past_missions;
    @SerializedName("ideas_count")
    private int ideas_count;
    @SerializedName("ideas")
    private List<Idea> ideas;
    @SerializedName("past_ideas_count")
    private int past_ideas_count;
    @SerializedName("past_ideas")
    private List<Idea> past_ideas;

    /**
     * Each accessor pair reads and writes one field, so renaming a method leaves the JSON mapping
     * intact; only changing an annotation string changes which key fills the field.
     */
    public int getMissionCount()
    {
        return missions_count;
    }
    public void setMissionCount(int missionCount)
    {
        this.missions_count = missionCount;
    }

    public List<Idea> getMissions()
    {
        return missions;
    }

    public void setMissions(List<Idea> missions)
    {
        this.missions = missions;
    }

    public int getPastMissionsCount()
    {
        return past_missions_count;
    }
    public void setPastMissionsCount(int pastMissionsCount)
    {
        this.past_missions_count = pastMissionsCount;
    }

    public List<Idea> getPastMissions()
    {
        return past_missions;
    }

    public void setPastMissions(List<Idea> pastMissions)
    {
        this.past_missions = pastMissions;
    }

    public int getIdeasCount()
    {
        return ideas_count;
    }
    public void setIdeasCount(int ideasCount)
    {
        this.ideas_count = ideasCount;
    }

    public List<Idea> getIdeas()
    {
        return ideas;
    }

    public void setIdeas(List<Idea> ideas)
    {
        this.ideas = ideas;
    }

    public int getPastIdeasCount()
    {
        return past_ideas_count;
    }
    public void setPastIdeasCount(int pastIdeasCount)
    {
        this.past_ideas_count = pastIdeasCount;
    }

    public List<Idea> getPastIdeas()
    {
        return past_ideas;
    }

    public void setPastIdeas(List<Idea> pastIdea)
    {
        this.past_ideas = pastIdea;
    }
}
