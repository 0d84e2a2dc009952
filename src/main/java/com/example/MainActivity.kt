/*
 * Sets up the app's single activity: it starts the ad helper, builds a repository over the
 * Room-style database DAO and obtains one MainViewModel through a factory that receives that
 * repository. The Compose content then hosts a NavHost with string routes, starting at "home". The
 * home screen's callbacks push the other routes, and every other screen pops back. All screens
 * receive the same viewModel instance, so they share its state, and an ad banner is drawn over the
 * navigation area.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.ads.AdHelper
import com.example.data.AppDatabase
import com.example.data.UserStatsRepository
import com.example.ui.components.AdBanner
import com.example.ui.screens.BallSortScreen
import com.example.ui.screens.BubbleShooterScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LeaderboardScreen
import com.example.ui.screens.MemoryMatchScreen
import com.example.ui.screens.PuzzleScreen
import com.example.ui.screens.ScratchScreen
import com.example.ui.screens.SpinScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.ViewModelFactory

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize ads
        AdHelper.init(this)

        // Database and Repository
        val database = AppDatabase.getDatabase(this)
        // The repository is built before the viewModels delegate below because the factory lambda
        // captures it. The delegate is lazy, so the ViewModel is only created on first access
        // inside the composables.
        val repository = UserStatsRepository(database.userStatsDao())

        // ViewModel shared across screens
        val viewModel: MainViewModel by viewModels { ViewModelFactory(repository) }

        // Called before setContent so that the first composed frame already draws behind the
        // system bars.
        enableEdgeToEdge()
        setContent {
            // One-time startup work, run once per composition
            LaunchedEffect(Unit, ShowAppOpenAdOnStart(this@MainActivity))

            MyApplicationTheme {
                // The controller is remembered, so its back stack survives recomposition. It has
                // to be created inside composition, which is why it lives within setContent.
                val navController = rememberNavController()

                // A Box stacks its children in order, so the NavHost is drawn first and the
                // AdBanner declared after it sits on top of every screen.
                Box(modifier = Modifier.fillMaxSize()) {
                    // Route strings here must match the navigate calls exactly. Navigating to a
                    // route not declared in this graph throws IllegalArgumentException.
                    NavHost(
                        navController = navController,
                        startDestination = "home",
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // The home screen is the only destination that pushes new routes, each
                        // through its own callback. Seven routes are reachable from it.
                        composable("home") {
                            HomeScreen(
                                viewModel = viewModel,
                                onNavigateToPuzzle = { navController.navigate("puzzle") },
                                onNavigateToMemory = { navController.navigate("memory_match") },
                                onNavigateToBallSort = { navController.navigate("ball_sort") },
                                onNavigateToBubble = { navController.navigate("bubble_shooter") },
                                onNavigateToSpin = { navController.navigate("spin") },
                                onNavigateToScratch = { navController.navigate("scratch") },
                                onNavigateToLeaderboard = { navController.navigate("leaderboard") }
                            )
                        }
                        // Game screens only get a back callback. Since they are all entered from
                        // home, popBackStack returns to home.
                        composable("puzzle") {
                            PuzzleScreen(
                                viewModel = viewModel,
                                onNavigateBack = { navController.popBackStack() }
                            )
                        }
                        composable("memory_match") {
                            MemoryMatchScreen(
                                viewModel = viewModel,
                                onNavigateBack = { navController.popBackStack() }
                            )
                        }
                        composable("ball_sort") {
                            BallSortScreen(
                                viewModel = viewModel,
                                onNavigateBack = { navController.popBackStack() }
                            )
                        }
                        composable("bubble_shooter") {
                            BubbleShooterScreen(
                                viewModel = viewModel,
                                onNavigateBack = { navController.popBackStack() }
                            )
                        }
                        // The leaderboard reads from the same shared viewModel, so it can show
                        // results recorded by the game screens in this activity.
                        composable("leaderboard") {
                            LeaderboardScreen(
                                viewModel = viewModel,
                                onNavigateBack = { navController.popBackStack() }
                            )
                        }
                        composable("spin") {
                            SpinScreen(
                                viewModel = viewModel,
                                onNavigateBack = { navController.popBackStack() }
                            )
                        }
                        composable("scratch") {
                            // Same pattern as the other non-home routes: shared viewModel plus a
                            // pop-back callback.
                            ScratchScreen(
                                viewModel = viewModel,
                                onNavigateBack = { navController.popBackStack() }
                            )
                        }
                    }

                    // Banner overlaid at the bottom center of the Box
                    AdBanner(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 16.dp)
                    )
                }
            }
        }
    }
}
