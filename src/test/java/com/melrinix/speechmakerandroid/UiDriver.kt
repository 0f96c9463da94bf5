package com.melrinix.speechmakerandroid

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.awaitCancellation
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives MainActivity's Compose UI under Robolectric, since androidx.compose.ui:ui-test is not
 * served: collects the Compose roots (dialogs and sheets included), reads their semantics, clicks
 * and types through semantics actions, and advances the paused main looper a frame at a time.
 */
class UiDriver {
    private val roots = mutableListOf<ViewRootForTest>()
    lateinit var scenario: ActivityScenario<MainActivity>

    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun launch(): UiDriver {
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
        // Infinite animations (sheets, progress indicators) never end a frame loop: park them.
        val policy = object : InfiniteAnimationPolicy {
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
        }
        WindowRecomposerPolicy.setFactory { it.createLifecycleAwareWindowRecomposer(policy) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        idle()
        return this
    }

    fun activity(): MainActivity {
        lateinit var a: MainActivity
        scenario.onActivity { a = it }
        return a
    }

    /** Advances the main looper frame by frame, letting background threads (Room, DataStore) run too. */
    fun idle(frames: Int = 10) = repeat(frames) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(5)
    }

    /** Idles until [condition] holds, failing after [timeoutMs] of real time. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what\n${dump()}" }
            idle(1)
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(): List<SemanticsNode> = roots.filter { it.view.isAttachedToWindow }.flatMap {
        it.measureAndLayoutForTest()
        it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    fun all(text: String): List<SemanticsNode> = nodes().filter { n -> n.texts().any { it.contains(text) } }

    fun exists(text: String) = all(text).isNotEmpty()

    /** The first node showing [text], waiting for it to appear. */
    fun find(text: String): SemanticsNode {
        waitUntil("'$text'") { exists(text) }
        return all(text).first()
    }

    /** Clicks the first node showing [text], or its nearest clickable ancestor. */
    fun click(text: String) = click(find(text))

    fun click(node: SemanticsNode) {
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        checkNotNull(n?.config?.getOrNull(SemanticsActions.OnClick)?.action) { "Not clickable: ${node.texts()}" }.invoke()
        idle()
    }

    /** Opens the library's top-bar "More options" menu, which sits beside "App Settings"; each card has its own. */
    fun openMoreMenu() = find("App Settings").boundsInRoot.top.let { bar ->
        click(all("More options").minBy { kotlin.math.abs(it.boundsInRoot.top - bar) })
    }

    fun longClick(text: String) {
        find(text).config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
    }

    /** Replaces the text of the editable field showing [label] (its label, placeholder or text). */
    fun type(label: String, text: String) {
        val field = all(label).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    fun key(keyCode: Int) {
        val a = activity()
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle()
    }

    fun dump(): String = nodes().mapNotNull { n -> n.texts().takeIf { it.isNotEmpty() } }.joinToString("\n")
}
