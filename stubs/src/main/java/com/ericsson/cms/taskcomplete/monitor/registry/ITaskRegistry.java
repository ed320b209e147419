/* Stand-in for the task-complete library's registry of tasks a monitor watches. */
package com.ericsson.cms.taskcomplete.monitor.registry;

import java.util.List;

public interface ITaskRegistry<T> {
    void registerEntry(T entry);

    List<T> getAllEntries();

    void removeEntry(T entry);
}
