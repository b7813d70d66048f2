// Stand-in for the host app's user level and check-in count, read from the answer's "profile" object ("level", "checkin_count").
package com.autonavi.minimap.basemap.user.data;

import com.autonavi.common.URLBuilder;

import org.json.JSONObject;

@URLBuilder.ResultProperty(parser = UserProfile.Parser.class)
public class UserProfile {
    private int level;
    private int checkinCount;

    public int getLevel() {
        return level;
    }

    public int getCheckintCount() {
        return checkinCount;
    }

    public static class Parser implements URLBuilder.ResultParser<UserProfile> {
        @Override
        public UserProfile parse(JSONObject json) {
            JSONObject profile = json.optJSONObject("profile");
            UserProfile userProfile = new UserProfile();
            if (profile != null) {
                userProfile.level = profile.optInt("level");
                userProfile.checkinCount = profile.optInt("checkin_count");
            }
            return userProfile;
        }
    }
}
