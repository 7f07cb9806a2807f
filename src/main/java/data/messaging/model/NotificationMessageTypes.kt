package data.messaging.model

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.message_type_emergency
import myapplication.shared.generated.resources.message_type_general
import myapplication.shared.generated.resources.message_type_marketing
import org.jetbrains.compose.resources.StringResource

/**
 * The kinds of guest message. Each goes out on its own topic and notification channel.
 */
sealed class NotificationMessageTypes(val title: StringResource, val topicType: TopicType) {

    data object General : NotificationMessageTypes(Res.string.message_type_general, TopicType("general", "general_channel"))

    data object Marketing : NotificationMessageTypes(Res.string.message_type_marketing, TopicType("marketing", "marketing_channel"))

    data object Emergency : NotificationMessageTypes(Res.string.message_type_emergency, TopicType("emergency", "emergency_channel"))

    data class TopicType(val topic: String, val channelId: String)

    companion object {
        /**
         * The type whose topicType.topic is the given string, as mapToLocal stores it. Throws on an
         * unknown topic.
         */
        fun from(topic: String): NotificationMessageTypes =
            listOf(General, Marketing, Emergency).firstOrNull { it.topicType.topic == topic }
                ?: throw IllegalArgumentException("Unknown message type topic: $topic")
    }
}
