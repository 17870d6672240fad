/*
 * Holds one shared ScheduledExecutorService, sized from ProProperties, on which other components
 * queue immediate, delayed and fixed-delay periodic tasks. The pool is created in the constructor,
 * and configure creates one only when the field is null. reset stops the current pool and builds a
 * fresh one, so anything scheduled earlier is gone and callers must schedule again against the new
 * executor.
 */
package ru.renrafen.pro.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.properties.ProProperties;
import ru.renrafen.utils.DevicesConfig;

/**
 * Планировщик для параллельного выполнения заданий. Работает на основе {@link java.util.concurrent.ScheduledExecutorService}.
 */
@Component
public class Scheduler implements ConfigurableService {
    private static final Logger log = LoggerFactory.getLogger(Scheduler.class);

    private final Integer poolSize;
    private ScheduledExecutorService executorService;

    public Scheduler(ProProperties proProperties) {
        this.poolSize = proProperties.getSchedulerPoolSize();
        createExecutorService();
    }

    private void createExecutorService() {
        // newScheduledThreadPool keeps poolSize core threads; a null poolSize fails on unboxing
        // and a negative one throws IllegalArgumentException.
        this.executorService = Executors.newScheduledThreadPool(poolSize);
        log.debug("Планировщик заданий настроен с размером пула: {}", poolSize);
    }

    @Override
    public void configure(DevicesConfig config) throws ConfigException {
        if (this.executorService == null) {
            createExecutorService();
        }
    }

    @Override
    public void reset() {
        // The old pool is stopped before the field is replaced, otherwise its threads would keep
        // running with no reference left to stop them.
        shutdown();
        createExecutorService();

        log.debug("Планировщик заданий сброшен");
    }

    @Override
    public void shutdown() {
        if (executorService != null) {
            executorService.shutdown();

            try {
                // Tasks get up to 800 ms to finish. After that, or if the waiting thread is
                // interrupted, shutdownNow interrupts the workers and discards queued tasks.
                if (!executorService.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
            }
        }

        log.debug("Планировщик заданий остановлен");
    }

    /**
     * Добавить задание на периодическое выполнение.
     *
     * @param task     задание
     * @param delay    задержка перед первым запуском
     * @param period   задержка между окончанием одного запуска и началом следующего
     * @param timeUnit единица измерения времени
     * @return объект {@link ScheduledFuture}
     */
    public ScheduledFuture addPeriodicTask(Runnable task, Long delay, Long period, TimeUnit timeUnit) {
        // This uses a fixed delay, not a fixed rate: with delay 0 and period 5 seconds, a run
        // taking 2 seconds starts the next one at 7 seconds. A task that throws is not run again.
        return executorService.scheduleWithFixedDelay(task, delay, period, timeUnit);
    }

    /**
     * Добавить задание с задержкой выполнения.
     *
     * @param task     задание
     * @param delay    задержка после которой будет выполнено задание
     * @param timeUnit единица измерения времени
     * @return объект {@link ScheduledFuture}
     */
    public ScheduledFuture addDelayedTask(Runnable task, Long delay, TimeUnit timeUnit) {
        return executorService.schedule(task, delay, timeUnit);
    }

    /**
     * Выполнить немедленно задание.
     *
     * @param task задание
     */
    public void executeTask(Runnable task) {
        // After shutdown, this and the other add methods throw RejectedExecutionException until
        // reset creates a new pool.
        executorService.execute(task);
    }
}
