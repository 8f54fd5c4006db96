/*
 * Runs the mission flow around gameplay: the briefing and an optional tutorial prompt before play,
 * the life-lost and game-over screens, scoring and the results report, and campaign save slots.
 * The constructor parses a packed mission table into parallel arrays indexed by mission number and
 * loads the images. start() and showBriefing() or showResult() put text into wrappedLines through
 * setText() and set the static state. paint() and handleKeys() then switch on that state to draw
 * the message window and to react to keys. Any text must be set with setText() before a state that
 * calls drawLines() is painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mission
{
        /**
         * state selects both what paint() draws and how handleKeys() reacts; being static, it is
         * shared by every Mission instance.
         */
        public static byte state=0,counter=0;
        public GameScreen game;
        public Image startImage,overImage, textImage;
        public static Image checkImages[];
        public int lineHeight, textWidth;
        public String missionName, targets, missionNames[]; public int misNumber; //Info o misji
        public int pointSteps[]={10,10,10,10};
        public int positions[]={29,52,75,115};
        public int lives,lostLives,campaignScore,missionScore,difficulty;
        public int killScore,timeBonus,damageCost,secondaryBonus; public String timeText;
        public int rank; public boolean secondaryDone,needsRedraw,finished,campaign;
        /**
         * Parallel per-mission arrays filled in the constructor: types chooses the objective text
         * and completion rule, secondaryBonuses the points for the secondary target, timeFactors
         * the time-bonus weight in tenths.
         */
        public int[] types,secondaryBonuses,timeFactors;
        /**
         * resultCode is set to 0 by showResult() and to 2 by loseLife() when the last life is
         * gone.
         */
        public static byte resultCode=0; public boolean hasResult; //0 - wygrana
        public String missionTitles[];
        public Mission(GameScreen game){
                this.game=game;
                try{
                        // The table is one '#'-separated string: a mission count, then four fields
                        // per mission (name, type, secondary bonus, time factor). Any exception
                        // here goes to ErrorLog.log, and the arrays and images not yet assigned
                        // stay null.
                        String data[]=ErrorLog.split("12#'Operation Overlord'#1#100#10#'Secret Weapon'#2#200#10#'Rush Hour'#0#0#30#'Tanks Killer'#1#200#10#'Operation Gurau'#1#150#10#'Delta Force transport'#0#0#40#'Escorting the prisoner'#0#0#40#'A little espionage'#1#150#10#'Destroy the convoy'#2#200#10#'Big Cleaning'#1#300#10#'Chasing the time'#0#0#50#'Operation BigDay'#1#500#10#",'#');
                                GameScreen.missionCount=ErrorLog.parseInt(data[0]); //liczba misji
                        missionNames=new String[GameScreen.missionCount];
                        missionTitles=new String[GameScreen.missionCount];
                        types=new int[GameScreen.missionCount];
                        secondaryBonuses=new int[GameScreen.missionCount];
                        timeFactors=new int[GameScreen.missionCount];
                        // Mission i reads data[1+4i] to data[4+4i], so the third mission (i=2)
                        // uses indices 9 to 12 and gets the title suffix "(3)".
                        for(int i=0;i<GameScreen.missionCount;i++) {
                                missionNames[i]=data[1+4*i];
                                missionTitles[i]=missionNames[i]+"("+(i+1)+")";
                                types[i]=ErrorLog.parseInt(data[2+4*i]);
                                secondaryBonuses[i]=ErrorLog.parseInt(data[3+4*i]);
                                timeFactors[i]=ErrorLog.parseInt(data[4+4*i]);
                                }
                        startImage=Image.createImage("/start.png");
                        checkImages=ImageUtil.loadFrames("/check.png",9,3);
                        overImage=Image.createImage("/over.jpg");
                        textImage=Image.createImage("/napisy.png"); //na klawisze
                        // The key-label image holds seven rows of equal height; drawArrows() picks
                        // a row by index times lineHeight.
                        lineHeight=textImage.getHeight()/7;textWidth=textImage.getWidth();
                        }catch(Exception e){ErrorLog.log(e,"Misja");}
                }
        /**
         * Must run after the level is loaded, because the target text starts from
         * GameScreen.level.objectives and then gets a line added for types 1 and 2. It resets the
         * per-mission counters and then enters either the tutorial question (state 10) or the
         * briefing (state 1).
         */
        public void start(int misNumber,boolean campaign,int difficulty,int lives,int campaignScore){
                this.difficulty=difficulty;
                missionName=missionNames[misNumber];
                targets=GameScreen.level.objectives;
                switch(types[misNumber]){
                        case 1:targets+="Destroy enemy units. ";break;
                        case 2:targets+="Destroy patrol boats. ";break;
                        }
                this.campaign=campaign;
                this.misNumber=misNumber;
                needsRedraw=true;
                hasResult=false;
                counter=0;
                this.lives=lives;
                this.campaignScore=campaignScore;
                this.missionScore=0;
                lostLives=0;
                game.resetKeys();
                // The tutorial question is asked once, because askTutorial is cleared here; on
                // later starts the briefing shows directly.
                if(game.askTutorial==1){
                        setText("This is your first mission. Do you want to open the tutorial?");
                        game.askTutorial=0;
                        state=10; //wypłynie pytanie
                        }else{
                        showBriefing();
                        state=1; //zaczyna sie
                        }
                }
        /**
         * Builds the briefing from misNumber, missionName and targets, so start() must set those
         * first; mission index 4 shows as "Mission 05" and index 11 as "Mission 12".
         */
        public void showBriefing(){
                String title="Mission ";
                if(misNumber<9) title+="0"+(misNumber+1); //dodanie pierwszego 0
                 else title+=(misNumber+1);
                title+="\n"+missionName;
                title+="\n\nTargets"; //cel i tytuł misji
                title+=":\n"+targets; //cele misji
                setText(title);
                }
        /**
         * While more than one life remains, it takes a life, counts it in lostLives and shows the
         * lives-left screen (state 8). On the last life it shows game over (state 4) with
         * resultCode 2.
         */
        public void loseLife(){
                game.resetKeys();
                game.sleepMillis(500);
                if( lives>1 ){
                       lives--;
                       lostLives++;
                       game.continueLevel();
                       state=8;
                       game.changeScreen(200);
                       }else{
                       finished=false;
                       resultCode=2;
                       state=4;
                       game.changeScreen(200);
                       }
                }
        /**
         * Ends the level and switches to state 3, then computes the score parts from the GameState
         * counters and builds the report text. The mission score is stored through
         * dataStore.addScore with the mission index.
         */
        public void showResult(){
                game.resetKeys();
                game.sleepMillis(500);
                GameScreen.level.finish();
                finished=true;
                resultCode=0;
                state=3;
                game.changeScreen(200);
                // Boats are worth twice as much as the others: 3 helicopters, 2 tanks and 1 boat
                // give 30+20+20 = 70.
                killScore=10*GameState.helicoptersKilled+10*GameState.tanksKilled+20*GameState.boatsKilled;
                // The bonus uses the seconds left under the difficulty's time limit, weighted in
                // tenths: a 300 s limit, a 180000 ms run and a factor of 10 give (300-180)*10/10 =
                // 120; a factor of 30 gives 360.
                timeBonus=( GameScreen.level.timeLimits[difficulty] - GameState.missionTime/1000 ) * timeFactors[misNumber] / 10; //zależne od czasu misji
                if(timeBonus<0) timeBonus=0;
                // Each life lost costs 100, and each of the four Bonus.damages entries adds ten
                // points per unit.
                damageCost=100*lostLives;
                for(int i=0;i<4;i++) damageCost+=10*Bonus.damages[i];
                // The multiplier is stored in tenths. difficulty 0 gives 10>>1 = 5, meaning x0.5.
                // difficulty 2 gives 30>>1 = 15, meaning x1.5.
                int difficultyBonus=10*(difficulty+1)>>1;
                int percentCompleted=0;
                switch(types[misNumber]){
                        // Type 1 counts every unit kind together: 6 kills out of 10 units gives 60
                        // percent. Types 2 to 4 count only boats, tanks or helicopters.
                        case 1: percentCompleted=100*(GameState.helicoptersKilled+GameState.tanksKilled+GameState.boatsKilled)/(GameState.helicopterCount+GameState.tankCount+GameState.boatCount); break;
                        case 2: percentCompleted=100*(GameState.boatsKilled)/GameState.boatCount; break;
                        case 3: percentCompleted=100*(GameState.tanksKilled)/GameState.tankCount; break;
                        case 4: percentCompleted=100*(GameState.helicoptersKilled)/GameState.helicopterCount; break;
                        }
                // The completion threshold rises by ten percent per difficulty, from 50 on easy to 80 on expert.
                // Type 0 missions never grant a secondary bonus.
                if( types[misNumber]!=0 && percentCompleted>=50+10*difficulty ){ //bonus za specjalne
                        secondaryDone=true;
                        secondaryBonus=secondaryBonuses[misNumber];
                        }else{
                        secondaryDone=false;
                        secondaryBonus=0;
                        }
                // The sum is scaled by the difficulty multiplier in tenths: kills 150, time 120,
                // secondary 200 and damage 100 give 370 at difficulty 1 (factor 10) and 370*5/10 =
                // 185 at difficulty 0.
                missionScore=(killScore+timeBonus+secondaryBonus-damageCost)*difficultyBonus/10; //razem
                game.dataStore.addScore(false,misNumber,missionScore);
                // Mission time is in milliseconds: 125000 gives 2 minutes and 5 seconds, shown as
                // "2:05" because of the zero padding below.
                int minutes=GameState.missionTime/1000/60,seconds=GameState.missionTime/1000-minutes*60;
                if(seconds<10) timeText=minutes+":0"+seconds;
                 else timeText=minutes+":"+seconds;

                // Only the final campaign mission records a campaign total, keyed by difficulty;
                // the returned rank picks the congratulation line in handleKeys() state 3.
                if(campaign&&misNumber==GameScreen.missionCount-1) //kampania - zapisanie wyniku
                        rank=game.dataStore.addScore(true,difficulty,missionScore+campaignScore);

                String text="Mission "+(misNumber+1)+" ";
                text+=" completed!";
                text+="\nUnits destroyed:"; //destroyed - zniszczone jednostki
                text+="\nHelicopters - "+GameState.helicoptersKilled+"/"+GameState.helicopterCount;
                text+="\nPatrol boats - "+GameState.boatsKilled+"/"+GameState.boatCount;
                text+="\nTanks - "+GameState.tanksKilled+"/"+GameState.tankCount;
                if(types[misNumber]!=0){
                text+="\n\nSecondary target ";
                if(secondaryDone) text+="completed";
                 else text+="uncompleted";
                }

                text+="\n\nMission time: "+timeText;
                text+="\n\nScore: ";
                text+="\nDestroyed units: "+killScore;
                text+="\nSecond. target: +"+secondaryBonus;
                text+="\nTime bonus: +"+timeBonus;
                text+="\nDamages: -"+damageCost; //damages - uszkodzenia
                // Prints the tenths value as a decimal, so 15 shows "x1.5" and 5 shows "x0.5".
                text+="\nDifficulty: x"+difficultyBonus/10+"."+difficultyBonus%10; //mnożnik
                text+="\n\nMission result: "+missionScore;
                if(campaign){
                        text+="\n\nCampaign score: "+(campaignScore+missionScore);
                        text+="\nNo of lives: "+lives;
                        }
                text+=" \n "; //koniec wiadomości
                setText(text);
                }
        /**
         * Draws only when needsRedraw is set, and clears it at once so the next frame skips
         * drawing. Anything that changes the text or the state must set needsRedraw again.
         */
        public void paint(Graphics g) {
                if (!needsRedraw) return;
                needsRedraw=false;
                g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
                g.drawImage(game.computerImage,0,0,Graphics.TOP|Graphics.LEFT);
                // Text states draw inside this window of computerImage; states 4 and 8 widen the
                // clip again to show overImage on the full screen.
                g.setClip(4,4, 122,104);
                switch(state){
                        case 0: break;
                        case 1: drawLines(g); //wpuszczenie wiadomości
                                drawArrows(g, 0, 2);break;
                        case 3: drawLines(g);
                                drawArrows(g, 0, -1);break;
                        case 4:g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
                                g.drawImage(overImage,0,0,Graphics.TOP|Graphics.LEFT);
                                g.setColor(0xeecc33);
                                g.drawString("Game Over",GameScreen.screenWidth>>1,GameScreen.screenHeight-4,Graphics.BOTTOM|Graphics.HCENTER);break;
                        case 10: drawLines(g);drawArrows(g, 4, 5);break;
                        case 11: drawLines(g);drawArrows(g, 0, -1);break;
                        case 8: g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
                                g.drawImage(overImage,0,0,Graphics.TOP|Graphics.LEFT);
                                g.setColor(0xeecc33);
                                if(lives==1) g.drawString("This is your last life",GameScreen.screenWidth>>1,GameScreen.screenHeight-4,Graphics.BOTTOM|Graphics.HCENTER);
                                 else g.drawString("You have "+lives+" lives left",GameScreen.screenWidth>>1,GameScreen.screenHeight-4,Graphics.BOTTOM|Graphics.HCENTER);
                                break;
                        }
                }
        public void update(){
                handleKeys();
            }
        /**
         * Reads one pending key and does nothing if it was already consumed or is 0. The key acts
         * according to the current state; in most states, keys that do nothing else fall through
         * to scroll().
         */
        public void handleKeys(){
                int key;
                key = game.getPendingKey();
                if( game.keyConsumed || key == 0 ) return;
                // Clearing the keys before acting makes each key press take effect only once, even
                // though update() calls this every frame.
                game.resetKeys();
                switch(state){
                        case 0: break;
                        case 1: switch(key){
                                        case -7:game.openMenu(40);break;
                                        case -6:
                                        case -5:GameScreen.mapView.refresh(false);
                                                game.changeScreen(101);break;
                                        default:scroll(key);
                                        }
                                return;
                        // In the tutorial question, key -6 calls game.startBonus() and key -7 goes
                        // back to the briefing; scroll() afterwards only clamps, because setText()
                        // has reset scrollTop.
                        case 10:if(key==-6) game.startBonus();
                                if(key==-7) {
                                        needsRedraw=true;
                                        game.sleepMillis(500);
                                        showBriefing();
                                        state=1;
                                        }
                                scroll(key);
                                return;
                        case 4: if( key==-5 || key==-6 ){
                                        if(campaign) game.openMenu(50);
                                         else{
                                                game.returnToMenu();
                                                game.restartRequested=true;
                                                }
                                        }
                                return;
                        case 11:if(key==-5||key==-6||key==-7){
                                        game.returnToMenu();
                                        game.restartRequested=true;
                                }
                                scroll(key);
                                break;
                        case 8: if( key==-5 || key==-6 ){game.changeScreen(20); return;}
                                scroll(key);
                                return;
                        // After the final campaign mission, key -6 first shows a rank message in
                        // state 11 and clears campaignSaved; on other missions it opens menu 50 in
                        // a campaign or returns to the main menu otherwise.
                        case 3: if( key==-6 ){
                                         if(campaign&&misNumber==GameScreen.missionCount-1){ //ostatnie zadnie w kampanii i przyznanie rangi
                                         String text="Congratulations! You've completed the campaign with "+(missionScore+campaignScore)+" points";
                                            text+=".";
                                                switch(rank){
                                                        case 1:text+="This is the best result! (Level: "+DataStore.difficultyNames[difficulty]+")";break;
                                                        case 2:text+="This is the second result! (Level: "+DataStore.difficultyNames[difficulty]+")";break;
                                                        case 3:text+="This is the third result! (Level: "+DataStore.difficultyNames[difficulty]+")";break;
                                                        }
                                                setText(text);
                                                 game.sleepMillis(500);
                                                 state=11;
                                                 needsRedraw=true;
                                                 game.campaignSaved=0;
                                                 return;
                                                }
                                        if(campaign) game.openMenu(50);
                                         else{
                                                game.returnToMenu();
                                                game.restartRequested=true;
                                                }
                                        }
                                scroll(key);
            }
       }
        /**
         * wrappedLines holds the wrapped message; scrollTop is the first visible line and
         * visibleLines is how many fit in the window.
         */
        public String wrappedLines[];
        public int lineCount,scrollTop,visibleLines;
        /** tekst do wiadomości */
        public void setText(String text){
                 // A new text always starts scrolled to the top.
                 scrollTop=0;
                wrappedLines=TextItem.wrapText(text,116,Fonts.activeFont);
                lineCount=wrappedLines.length;
                // The window is 98 pixels tall, so a 14-pixel font line gives 7 visible lines.
                visibleLines=98/Fonts.activeLineHeight;
                if(lineCount>visibleLines){
                        // Text that overflows is wrapped again at a narrower width so the lines
                        // clear the scroll column; the line count is taken again because narrower
                        // wrapping can add lines.
                        wrappedLines=TextItem.wrapText(text,102,Fonts.activeFont);
                        lineCount=wrappedLines.length;
                        }
                }
        /** rysowanie wiadomości w okienku */
        public void drawLines(Graphics g){
                int ln=7,lx=GameScreen.screenWidth>>1;
                //scroll
                if(lineCount>visibleLines){
                        // With a scroll bar showing, the centred text moves 7 pixels left, away
                        // from the bar at x=120.
                        lx-=7;
                        g.drawImage(MenuScreen.upArrow,120,14,Graphics.BOTTOM|Graphics.HCENTER);
                        g.drawImage(MenuScreen.downArrow,120,98,Graphics.TOP|Graphics.HCENTER);
                        // The divisor is positive here because this branch runs only when
                        // lineCount exceeds visibleLines; the thumb moves from scrollBarMinY at
                        // the top toward scrollBarMinY+scrollBarMaxY at the last position.
                        g.drawImage(MenuScreen.scrollBar,120,MenuScreen.scrollBarMinY+MenuScreen.scrollBarMaxY*scrollTop/(lineCount-visibleLines),Graphics.HCENTER|Graphics.VCENTER);
                        }
                //tekst kolejnych linii
                g.setColor(0x666688); //kolor i pierwsza linia
                // Draws at most visibleLines lines starting at scrollTop, from y=7, one font line
                // height apart.
                for(int i=scrollTop; i<lineCount && i<scrollTop+visibleLines; i++){
                        g.drawString(wrappedLines[i],lx,ln, Graphics.TOP|Graphics.HCENTER);
                        ln+=Fonts.activeLineHeight; //o font
                        }
                }
        /** przewijanie wiadomości klawiszami */
        public void scroll(int key){
                // Key -1 scrolls up; keys -2 and -5 scroll down, and every call sets needsRedraw.
                if( key == -1 ) scrollTop--;
                if( key == -2 || key==-5 ) scrollTop++;
                needsRedraw=true;
                // The upper clamp runs first, so text shorter than the window (negative limit) is
                // then pulled back to 0 by the lower clamp.
                if( scrollTop>lineCount-visibleLines ) scrollTop=lineCount-visibleLines;
                if( scrollTop<0 ) scrollTop=0;
            }
        /**
         * The next mission is always started as a campaign, with the current lives.
         */
        public void nextMission(){
                // Carries the accumulated score forward.
                game.startMap(misNumber+1,true,difficulty,lives,campaignScore+missionScore);
            }
        /**
         * Restarts the same mission with the lives it started with, since lostLives is added back
         * to lives.
         */
        public void continueMission(){
                game.startMap(misNumber,campaign,difficulty,lives+lostLives,campaignScore);
            }
        /**zapisywanie gry */
        public void save(int sl){
                // Stores five bytes: difficulty, the index of the next mission, lives, and the
                // score in two bytes, high byte first.
                byte data[]=new byte[5];
                data[0]=(byte)difficulty;
                data[1]=(byte)(misNumber+1);
                data[2]=(byte)lives;
                // The campaign score is cut to 16 bits before it is split into a high and a low
                // byte.
                short score=(short)(campaignScore+missionScore);
                data[3]=(byte)(( score & 0xff00)>>8);
                data[4]=(byte)(score & 0xff);
                ErrorLog.writeRecord("Misja"+sl, data,5);
                game.campaignSaved=1;
            }
        /**wczytywanie zapisanej gry */
        public void load(int s){
                // Selects the s-th valid record, counting from 0: after s++, each valid record
                // counts s down, so with s=1 and records 1 and 2 valid, record 2 is loaded. If too
                // few are valid, s stays above 0 and nothing starts.
                s++;
                byte data[]=null;
                for(int ii=0;s!=0&&ii<4;ii++){
                        data=ErrorLog.readRecord("Misja"+ii);
                        if(data!=null && data.length==5) s--;
                    }
                if(s==0){
                        difficulty=data[0];
                        // The stored value is already misNumber+1, so loading starts the mission
                        // after the one that was saved.
                        misNumber=data[1];
                        lives=data[2];
                        campaignScore=Bytes.toInt(data[3],data[4]);
                        game.startMap(misNumber,true,difficulty,lives,campaignScore);
                    }
            }
        /**
         * Lists one name per valid five-byte record in records 0 to 3, in the same order that
         * load() counts them, or a single notice when none exist. The records are read twice: once
         * to size the array and once to fill it.
         */
        public String[] savedSlotNames(){
                int s=0;String names[]=null;
            byte data[];
                for(int i=0;i<4;i++){
                        data=ErrorLog.readRecord("Misja"+i);
                        if(data!=null && data.length==5) s++;
                    }
                if(s==0){names=new String[1];names[0]="There are no saved campaigns";}
                 else{
                        names=new String[s];
                        s=0;
                        for(int i=0;i<4;i++){
                                data=ErrorLog.readRecord("Misja"+i);
                                if(data!=null&&data.length==5){
                                        names[s]="Mission "+(data[1]+1);
                                        // Record 0 is labelled as the autosave; slotNames() offers
                                        // only records 1 to 3 as save targets.
                                        if(i==0) names[s]+=" (Autosave)";
                                        s++;
                                    }
                            }
                    }
                return names;
            }
        /**
         * Always returns three names, one for each of records 1 to 3, showing the saved mission
         * where a valid record exists and "Slot n" otherwise.
         */
        public String[] slotNames(){
                String slots[]=new String[3];
                byte data[];
                for(int i=1;i<4;i++){
                        data=ErrorLog.readRecord("Misja"+i);
                        if(data!=null && data.length==5) slots[i-1]="Mission "+(data[1]+1);
                         else slots[i-1]="Slot " +i;
                    }
                return slots;
            }
        /**
         * Draws key labels in the bottom corners from rows of textImage: row i1 on the right and
         * row i0 on the left. A negative index leaves that corner empty.
         */
        public void drawArrows(Graphics g, int i0, int i1){ //strzałki do wciskania kontynuuj
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (i1 >= 0)
            g.drawRegion(textImage, 0, i1 * lineHeight, textWidth, lineHeight, 0, GameScreen.screenWidth - 2, GameScreen.screenHeight - (lineHeight + 2), Graphics.TOP | Graphics.RIGHT);
        if (i0 >= 0)
            g.drawRegion(textImage, 0, i0 * lineHeight, textWidth, lineHeight, 0, 2, GameScreen.screenHeight - (lineHeight + 2), Graphics.TOP | Graphics.LEFT);
    }
}
