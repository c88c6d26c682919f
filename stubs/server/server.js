// Stand-in for the app's backend servers (chat-api.example, chat.app.example, upload.example,
// chat-server.example), which cannot be had here. One small HTTPS server on port 4000 answers the
// REST calls and socket.io events that the app makes, keeping all state in memory. Its certificate
// (tls-cert.pem, for those four names) is the one that stubs/truststore.p12 holds for the tests' JVM.
const crypto = require('crypto');
const fs = require('fs');
const https = require('https');
const path = require('path');
const express = require('express');
const multer = require('multer');
const { Server } = require('socket.io');

const PORT = 4000;
const REWARD_COINS = 1;
const COOLING_PERIOD_IN_SECONDS = 60;

// The same file that the app's Remote Config stand-in serves.
const config = {};
fs.readFileSync(path.join(__dirname, '..', 'remote-config.properties'), 'utf8').split('\n').forEach(function (line) {
  const i = line.indexOf('=');
  if (i > 0) config[line.slice(0, i).trim()] = line.slice(i + 1).trim();
});

const tokens = new Map();   // token -> android id
const credits = new Map();  // android id -> {coins, lastCredit}
const profiles = new Map(); // android id -> profile
const images = new Map();   // filename -> picture bytes
const reports = [];
const waiting = [];         // sockets waiting for a partner

const app = express();
const upload = multer({ storage: multer.memoryStorage() });
app.use(express.urlencoded({ extended: false }));

function encode(key, text) {
  return crypto.createHmac('sha256', key).update(text).digest('hex');
}

// The android id bound to the request's token, or null after answering 401.
function userOf(req, res, token) {
  const androidId = tokens.get(token);
  if (androidId) return androidId;
  res.status(401).json({ msg: 'Invalid or missing token' });
  return null;
}

function creditOf(androidId) {
  if (!credits.has(androidId)) credits.set(androidId, { coins: 0, lastCredit: null });
  return credits.get(androidId);
}

function creditResult(res, status, msg, credit) {
  res.json({
    status: status,
    msg: msg,
    data: {
      coins: credit.coins,
      lastCredit_at: credit.lastCredit ? credit.lastCredit.toISOString() : undefined,
      coolingPeriodInSeconds: COOLING_PERIOD_IN_SECONDS
    }
  });
}

app.post('/api/auth/login', function (req, res) {
  const body = req.body || {};
  if (!body.android_id) return res.json({ status: 'failed' });
  const token = crypto.randomBytes(24).toString('hex');
  tokens.set(token, body.android_id);
  res.json({ status: 'success', token: token });
});

app.get('/api/credit', function (req, res) {
  const androidId = userOf(req, res, req.get('x-access-token'));
  if (androidId) creditResult(res, 1, 'Credit', creditOf(androidId));
});

app.post('/api/credit/add', function (req, res) {
  const androidId = userOf(req, res, req.get('x-access-token'));
  if (!androidId) return;
  const credit = creditOf(androidId);
  if (credit.lastCredit && Date.now() - credit.lastCredit.getTime() < COOLING_PERIOD_IN_SECONDS * 1000) {
    return creditResult(res, 0, 'Please wait for the cooling period to end', credit);
  }
  credit.coins += REWARD_COINS;
  credit.lastCredit = new Date();
  creditResult(res, 1, 'Coins added', credit);
});

app.post('/api/credit/remove', function (req, res) {
  const androidId = userOf(req, res, req.get('x-access-token'));
  if (!androidId) return;
  const credit = creditOf(androidId);
  if (credit.coins < 1) return creditResult(res, 0, 'Not enough coins', credit);
  credit.coins -= 1;
  creditResult(res, 1, 'Coin deducted', credit);
});

app.post('/api/profile/update', upload.none(), function (req, res) {
  const androidId = userOf(req, res, req.get('x-access-token'));
  if (!androidId) return;
  const body = req.body || {};
  const nickname = (body.nickname || '').trim();
  if (nickname.length < 3) return res.json({ status: 0, msg: 'Nickname must be at least 3 character long' });
  profiles.set(androidId, { nickname: nickname, age: Number(body.age), gender: Number(body.gender), aboutme: body.aboutme || '' });
  res.json({ status: 1, msg: 'Profile updated' });
});

app.post('/api/post/add', upload.single('post_image'), function (req, res) {
  const body = req.body || {};
  if (!userOf(req, res, body.token)) return;
  if (!req.file) return res.status(400).json({ msg: 'No picture' });
  const filename = crypto.randomUUID() + '.jpg';
  images.set(filename, req.file.buffer);
  res.json({ messageid: Number(body.messageid), filename: filename });
});

app.get('/api/post/image/:filename', function (req, res) {
  const image = images.get(req.params.filename);
  if (!image) return res.status(404).json({ msg: 'Not found' });
  res.type('image/jpeg').send(image);
});

app.post('/api/auth/report/add', function (req, res) {
  const body = req.body || {};
  if (!body.reporter || !body.report_to || !body.reason) return res.status(400).json({ msg: 'Missing report fields' });
  reports.push({ reporter: body.reporter, report_to: body.report_to, reason: body.reason, desc: body.desc || '' });
  res.json({ status: 'success', msg: 'Report submitted' });
});

// The handshake profile is JSON text; the query reaches the server decoded.
function parseProfile(text) {
  try {
    return JSON.parse(text);
  } catch (e) {
    return {};
  }
}

// A filter names the gender wanted: "M", "F", or "A" for any.
function accepts(filter, gender) {
  return filter === 'A' || filter === gender;
}

function unqueue(socket) {
  const i = waiting.indexOf(socket);
  if (i >= 0) waiting.splice(i, 1);
}

function joined(socket, partner) {
  socket.emit('state', {
    status: 'joined',
    partnerid: partner.id,
    matchType: socket.data.filter === 'M' || socket.data.filter === 'F' ? 'Premium' : 'General',
    profile: partner.data.profile
  });
}

function search(socket) {
  // A gender filter (a Premium match) is sold for a coin: without one the user is matched with anyone.
  if (creditOf(socket.data.androidId).coins < 1) socket.data.filter = 'A';
  const partner = waiting.find(function (other) {
    return accepts(socket.data.filter, other.data.profile.gender) && accepts(other.data.filter, socket.data.profile.gender);
  });
  if (!partner) return waiting.push(socket);
  unqueue(partner);
  socket.data.partner = partner;
  partner.data.partner = socket;
  joined(socket, partner);
  joined(partner, socket);
}

function leave(socket) {
  unqueue(socket);
  const partner = socket.data.partner;
  if (!partner) return;
  socket.data.partner = null;
  partner.data.partner = null;
  partner.emit('state', { status: 'left' });
}

const server = https.createServer({
  key: fs.readFileSync(path.join(__dirname, 'tls-key.pem')),
  cert: fs.readFileSync(path.join(__dirname, 'tls-cert.pem'))
}, app);
const io = new Server(server);

io.on('connection', function (socket) {
  const query = socket.handshake.query;
  socket.data.profile = parseProfile(query.profile);

  socket.on('authenticate', function (data) {
    const androidId = data && tokens.get(data.token);
    if (!androidId || query.secret_key !== encode(config.app_auth_code, androidId)) {
      return socket.emit('unauthorized');
    }
    socket.data.androidId = androidId;
    socket.emit('state', { status: 'connected', liveCamStatus: true });
  });

  // Events from a socket that has not authenticated are ignored.
  function on(event, handler) {
    socket.on(event, function (arg) {
      if (socket.data.androidId) handler(arg);
    });
  }

  on('start', function (data) {
    socket.data.filter = (data && data.filter) || 'A';
    leave(socket);
    search(socket);
  });

  on('next', function () {
    leave(socket);
    if (socket.data.filter) search(socket);
  });

  on('leave', function () {
    leave(socket);
  });

  on('chat message', function (message) {
    const partner = socket.data.partner;
    if (!partner || !message) return;
    partner.emit('chat message', message);
    socket.emit('receipt', { messageid: message.id, type: 'sent' });
  });

  on('read', function (id) {
    if (socket.data.partner) socket.data.partner.emit('receipt', { messageid: id, type: 'delivery' });
  });

  on('typing', function () {
    if (socket.data.partner) socket.data.partner.emit('typing', '1');
  });

  socket.on('disconnect', function () {
    leave(socket);
  });
});

server.listen(PORT, function () {
  console.log('stub server listening on port ' + PORT);
});
