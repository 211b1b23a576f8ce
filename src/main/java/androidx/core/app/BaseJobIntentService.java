package androidx.core.app;

/**
 * JobIntentService that survives the platform's "work already completed" race: on Android O+ the
 * job's dequeue can throw a SecurityException after the job was stopped; that ends the work
 * instead of crashing the process.
 */
public abstract class BaseJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
