// Stand-in for the RSS parser's OnTaskCompleted: told on the main thread what Parser.execute found.
package com.prof.rssparser;

import java.util.List;

public interface OnTaskCompleted {
    void onTaskCompleted(List<Article> list);

    void onError(Exception e);
}
