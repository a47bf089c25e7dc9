/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package best.invis.skins.userinterface.screens

import androidx.appcompat.app.AppCompatActivity

class zavtrak : AppCompatActivity()
