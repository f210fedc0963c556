/*
 * RMI contract for two areas. Schedules are created or updated, deleted by numeric id, and
 * searched with a filter. Timing configurations are read per category, updated from a supplied
 * object, or updated globally with no argument.
 */
package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.ScheduleNotFoundException;
import com.fenvetro.tos.api.ScheduleRemoveException;
import com.fenvetro.tos.api.ScheduleUniquenessException;
import com.fenvetro.tos.api.TimingConfigurationUpdateException;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.cfg.TimingConfigurationCategory;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.data.schedule.ScheduleFilter;

import java.rmi.RemoteException;
import java.util.List;

@RMIServiceInterface
public interface ScheduleManagementService {

    /**
     * One call serves both create and update, so callers must handle both a uniqueness failure and
     * a not-found failure.
     */
    Schedule createOrUpdateSchedule(Schedule schedule) throws ScheduleUniquenessException, ScheduleNotFoundException, RemoteException;

    void deleteSchedule(int id) throws RemoteException, ScheduleNotFoundException, ScheduleRemoveException;

    List<Schedule> findSchedules(ScheduleFilter filter) throws RemoteException;

    TimingConfiguration getTimingConfiguration(TimingConfigurationCategory category) throws RemoteException;

    TimingConfiguration updateTimingConfiguration(TimingConfiguration timingConfiguration) throws RemoteException, TimingConfigurationUpdateException;

    TimingConfiguration updateGlobalTimingConfiguration() throws RemoteException;
}
