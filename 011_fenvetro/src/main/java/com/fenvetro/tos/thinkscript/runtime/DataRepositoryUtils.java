package com.fenvetro.tos.thinkscript.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that attach one TSDataListener to time machines as the repository reports
 * subscriptions, counting holders per subscription.
 */
public class DataRepositoryUtils {
    private DataRepositoryUtils() {
        // empty
    }

    /**
     * Method is used to listen removing/adding of TimeMachine to repository,
     * if it is added listener will be added to the time machine installed listener for currently installed time machines.
     *
     * @param dataRepository repository to listen addition/removing.
     * @param listener       is to be added to the time machines.
     */
    public static <T extends ITimeMachine> SubscriptionListenerController<T> addListenerForAllTimeMachines(DataRepository<T> dataRepository, TSDataListener listener) {
        // The returned controller is what the caller keeps to detach later through stopListening.
        SubscriptionListenerController<T> subscriptionListener = new SubscriptionListenerController<T>(listener, dataRepository);
        dataRepository.addSubscriptionListener(subscriptionListener);
        return subscriptionListener;
    }

    /**
     * Method is used to listen removing/adding of TimeMachine to repository,
     * if it is added listener will be added to the time machine installed listener for currently installed time machines and for the
     * time machine with {@code key}, if it exists in a data repository.
     *
     * @param dataRepository repository to listen addition/removing.
     * @param listener       is to be added to the time machines.
     * @param subscription   key to added the listener.
     */
    public static <T extends ITimeMachine> SubscriptionListenerController<T> addListenerForSpecifiedKey(DataRepository<T> dataRepository, TimeMachineSubscription subscription, TSDataListener listener) {
        OneKeyListenerController<T> subscriptionListener = new OneKeyListenerController<T>(dataRepository, subscription, listener);
        dataRepository.addSubscriptionListener(subscriptionListener);

        // A time machine that already exists is counted once and gets the listener right away, not
        // only through a later subscription callback.
        T tm = dataRepository.getTimeMachine(subscription);
        if (tm != null) {
            subscriptionListener.onSubscription(subscription);
            tm.addMiDataListener(listener);
        }

        return subscriptionListener;
    }

    /**
     * Counts the holders of one subscription and keeps the single update listener passed to the
     * repository for it, so the same instance can be used to unsubscribe.
     */
    private static class TimeMachineSubscriptionAmount<T extends ITimeMachine> {
        private int amount;
        private final TimeMachineUpdateListener<T> listener;

        public TimeMachineSubscriptionAmount(TimeMachineUpdateListener<T> listener) {
            this.listener = listener;
        }

        /**
         * Adds 1 to amount of holders.
         */
        private void increment() {
            amount++;
        }

        /**
         * subtracts 1 from amount of holders.
         *
         * @return true if no holders corresponding to the {@link TimeMachineSubscription} remain.
         */
        private boolean decrement() {
            amount--;
            // The count never goes below zero: every decrement must pair with an earlier
            // increment.
            assert amount >= 0;
            return amount == 0;
        }
    }

    public static class SubscriptionListenerController<T extends ITimeMachine> implements SubscriptionListener {
        private final Map<TimeMachineSubscription, TimeMachineSubscriptionAmount<T>> amountMap;
        private final TSDataListener listener;
        private final DataRepository<T> dataRepository;

        private SubscriptionListenerController(final TSDataListener listener, DataRepository<T> dataRepository) {
            this.listener = listener;
            this.dataRepository = dataRepository;

            amountMap = new HashMap<TimeMachineSubscription, TimeMachineSubscriptionAmount<T>>();
        }

        /**
         * The first holder of a key creates the update listener and subscribes once. Later holders
         * only raise the count.
         */
        public void onSubscription(TimeMachineSubscription subscription) {
            TimeMachineSubscriptionAmount<T> subscriptionAmount = amountMap.get(subscription);
            if (subscriptionAmount == null) {
                subscriptionAmount = new TimeMachineSubscriptionAmount<T>(new TimeMachineUpdateListener<T>() {
                    public void updateMiData(T mi_data) {
                        mi_data.addMiDataListener(listener);
                    }
                });
                subscriptionAmount.increment();

                // The entry is stored before subscribing, so a nested onSubscription for the same
                // key only increments.
                amountMap.put(subscription, subscriptionAmount);

                dataRepository.subscribe(subscription, subscriptionAmount.listener);
            } else {
                subscriptionAmount.increment();
            }
        }

        public void onUnSubscription(TimeMachineSubscription subscription) {
            TimeMachineSubscriptionAmount<T> subscriptionAmount = amountMap.get(subscription);
            // Unknown keys are ignored. The repository is unsubscribed only when the last holder
            // leaves, using the same listener instance it was subscribed with.
            if (subscriptionAmount != null && subscriptionAmount.decrement()) {
                amountMap.remove(subscription);

                dataRepository.unsubscribe(subscription, subscriptionAmount.listener);
            }
        }

        public void stopListening() {
            // The loop works on a copy taken before this controller is removed from the
            // repository. The map itself is left as it is.
            Map<TimeMachineSubscription, TimeMachineSubscriptionAmount<T>> amounts = new HashMap<TimeMachineSubscription, TimeMachineSubscriptionAmount<T>>(amountMap);
            dataRepository.removeSubscriptionListener(this);

            for (Map.Entry<TimeMachineSubscription, TimeMachineSubscriptionAmount<T>> entry : amounts.entrySet()) {
                TimeMachineSubscription key = entry.getKey();
                dataRepository.getTimeMachine(key).removeMiDataListener(listener);
                dataRepository.unsubscribe(key, entry.getValue().listener);
            }
        }
    }

    /**
     * Counts only one key. Subscriptions for any other key are ignored in both directions, and the
     * key passed in must be non-null for equals to be called.
     */
    public static class OneKeyListenerController<T extends ITimeMachine> extends SubscriptionListenerController<T> {
        private final TimeMachineSubscription key;

        public OneKeyListenerController(DataRepository<T> dataRepository, TimeMachineSubscription key, TSDataListener listener) {
            super(listener, dataRepository);
            this.key = key;
        }

        @Override
        public void onUnSubscription(TimeMachineSubscription subscription) {
            if (subscription.equals(key)) {
                super.onUnSubscription(subscription);
            }
        }

        @Override
        public void onSubscription(TimeMachineSubscription subscription) {
            if (subscription.equals(key)) {
                super.onSubscription(subscription);
            }
        }
    }
}
