package de.vallador.shared.platform

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class KotlinPromise<T> (
    val suspendCallback: suspend () -> T
): Promise<T>() {

    override suspend fun await(): T {
        return suspendCallback()
    }


    /**
     * Runs on the main dispatcher; both success and any thrown error reach the callbacks there,
     * while a cancel through the returned Closeable reaches neither.
     */
    override fun execute(block: (T) -> Unit, errorBlock: (Throwable) -> Unit): Closeable {
        val job = Job()

        // A dedicated Job lets the returned Closeable cancel just this launch.
        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                val result = suspendCallback()
                block(result)

            } catch (e: Throwable) {
                // A cancel through the returned Closeable is not reported as an error.
                if (!job.isCancelled) errorBlock(e)
            }
        }

        return object : Closeable {
            override fun close() {
                // Cancelling before completion means neither block nor errorBlock runs.
                job.cancel()
            }
        }
    }
}
