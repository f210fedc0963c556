package com.fenvetro.tos.ui.user.threads;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * One timer listener shared by several tasks: each tick of the timer goes to every task added.
 */
public class CommonTimerListener implements ActionListener {

    private final List<ActionListener> tasks;

    /**
     * @param numTasks the number of tasks expected to share the timer
     */
    public CommonTimerListener(int numTasks) {
        tasks = new ArrayList<>(numTasks);
    }

    public synchronized void addActionListener(ActionListener task) {
        tasks.add(task);
    }

    public synchronized void removeActionListener(ActionListener task) {
        tasks.remove(task);
    }

    /**
     * Passes the tick to the tasks; a task may remove itself meanwhile.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ActionListener[] current;
        synchronized (this) {
            current = tasks.toArray(new ActionListener[0]);
        }
        for (ActionListener task : current)
            task.actionPerformed(e);
    }
}
