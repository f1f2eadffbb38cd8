// Stand-ins for the Ketch Android SDK's data types (no registry serves that SDK).
package com.ketch.android.data

class Consent

class KetchConfig

/**
 * Has no constants here, unlike the Ketch SDK's enum.
 */
enum class HideExperienceStatus

enum class WillShowExperienceType {
    PreferenceExperience,
}
