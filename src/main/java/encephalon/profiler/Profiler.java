/*
 * Keeps one aggregate Task per task name. The first task submitted under a name becomes the stored
 * aggregate, and every submission, the first one included, is folded into it through update.
 */
package main.java.encephalon.profiler;

import java.util.HashMap;

public class Profiler {

    private HashMap<String, Task> profiles = new HashMap<>();

    public void addUpdateProfile(Task task) {
        Task targetProfile = profiles.get(task.getName());
        if (targetProfile == null) {
            profiles.put(task.getName(), task);
            targetProfile = profiles.get(task.getName());
        }
        targetProfile.update(task);
    }

    public HashMap<String, Task> getProfiles() {
        return profiles;
    }

}
